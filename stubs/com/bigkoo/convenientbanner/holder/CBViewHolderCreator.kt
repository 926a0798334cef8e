// Stand-in for ConvenientBanner's page factory (com.bigkoo.convenientbanner.holder.CBViewHolderCreator,
// not served here). Not generic: the app's three implementations name no type argument.
package com.bigkoo.convenientbanner.holder

import android.view.View

interface CBViewHolderCreator {
    /** Builds the holder for a page view inflated from [getLayoutId]. */
    fun createHolder(itemView: View): Holder<*>?

    fun getLayoutId(): Int
}
