/*
 * Feeds a ConvenientBanner. Each holder inflates item_banner_image and binds its String item by
 * passing it with mContext to GlideUtil.load for ivBanner.
 */
package com.base.library.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.base.library.R
import com.base.library.utils.GlideUtil
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

class BannerAdapter(val mContext: Context) : CBViewHolderCreator {

    override fun createHolder(itemView: View): Holder<String>? {
        return BannerHolder(itemView)
    }

    /**
     * Layout id
     */
    override fun getLayoutId() = R.layout.item_banner_image

    inner class BannerHolder(itemView: View) : Holder<String>(itemView) {

        /**
         * A RecyclerHolder is used here only for its cached lookup of ivBanner.
         */
        private var holder: RecyclerHolder = RecyclerHolder(itemView)

        override fun initView(itemView: View) {
        }

        override fun updateUI(bean: String) {
            val ivBanner = holder.getView<ImageView>(R.id.ivBanner)
            GlideUtil.load(mContext , bean , ivBanner)
            // The empty listener still makes the image clickable, so taps are consumed by the
            // image and do nothing.
            ivBanner.setOnClickListener { }
        }
    }
}
