/*
 * Supplies ConvenientBanner with one page per commodity Picture: it inflates item_banner_image for
 * each page and fills it through BannerHolder, which loads the picture into ivBanner. BannerHolder
 * is an inner class, so it reads the adapter's mContext when loading.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.base.library.adapter.RecyclerHolder
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.config.MallGlideApp

/**
 * 商品Banner adapter
 */
class CommodityBannerAdapter(val mContext: Context) : CBViewHolderCreator {

    override fun createHolder(itemView: View): Holder<CommodityDetailsBean.Picture>?  = BannerHolder(itemView)

    override fun getLayoutId(): Int = R.layout.item_banner_image

    inner class BannerHolder(itemView: View) : Holder<CommodityDetailsBean.Picture>(itemView) {

        /**
         * A RecyclerHolder wraps the same itemView so that updateUI can look up ivBanner through
         * getView.
         */
        private val holder = RecyclerHolder(itemView)

        /**
         * This is left empty because the image view is looked up in updateUI instead.
         */
        override fun initView(itemView: View) {

        }

        override fun updateUI(bean: CommodityDetailsBean.Picture) {
            val view = holder.getView(R.id.ivBanner) as ImageView
            MallGlideApp.loadOss(mContext, bean.picture, view)
            // Setting even an empty listener makes the image clickable, so taps on it stop at the
            // image.
            view.setOnClickListener {  }
        }
    }
}
