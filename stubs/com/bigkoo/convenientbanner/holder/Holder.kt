// Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner.holder.Holder, not served
// here): one banner page, bound with updateUI. Only what the app calls.
package com.bigkoo.convenientbanner.holder

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class Holder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        @Suppress("LeakingThis")
        initView(itemView)
    }

    abstract fun initView(itemView: View)

    abstract fun updateUI(bean: T)
}
