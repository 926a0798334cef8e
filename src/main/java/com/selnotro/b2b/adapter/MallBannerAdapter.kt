/*
 * Supplies the banner widget with holders inflated from item_banner_image. Each holder loads its
 * banner picture and, on tap, routes the banner link. A product-detail link opens
 * CommodityDetailsUI with its goodsId query parameter, and a shop link opens StoreDetailsUI with
 * its storeId. Any other non-empty link opens WebUI with the banner title, and an empty link does
 * nothing.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.base.library.adapter.RecyclerHolder
import com.base.library.encryption.base.TextUtils
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.BannerBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.WebUI

class MallBannerAdapter(val mContext: Context) : CBViewHolderCreator {
    override fun createHolder(itemView: View): Holder<BannerBean.Banner>? {
        return BannerHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_banner_image
    }

    inner class BannerHolder(itemView: View) : Holder<BannerBean.Banner>(itemView) {
        /**
         * Wraps the item view so ivBanner can be looked up by id in updateUI.
         */
        private val holder: RecyclerHolder = RecyclerHolder(itemView)

        override fun initView(itemView: View) {

        }

        override fun updateUI(bean: BannerBean.Banner) {
            val ivBanner = holder.getView<ImageView>(R.id.ivBanner)
            MallGlideApp.loadOss(mContext, bean.picture, ivBanner)
            // The click listener is replaced on each update, so it always routes the link of the
            // banner currently shown.
            ivBanner.setOnClickListener {
                if (TextUtils.isEmpty(bean.link)) {
                    return@setOnClickListener
                }
                when {
                    // These are substring tests checked in order, so the first match wins and
                    // everything else falls through to WebUI.
                    bean.link!!.contains("http://mall.example/h5/index/store/special_sale_detail.html?goodsId=") -> {
                        val uri = Uri.parse(bean.link)
                        // Uri.getQueryParameter returns null when the parameter is absent, and
                        // that null is passed on unchanged.
                        CommodityDetailsUI.start(mContext, uri.getQueryParameter("goodsId"))
                    }
                    bean.link!!.contains("http://mall.example/h5/index/store/shop_index.html?storeId=") -> {
                        val uri = Uri.parse(bean.link)
                        StoreDetailsUI.start(mContext, uri.getQueryParameter("storeId"))
                    }
                    else -> WebUI.start(mContext, bean.title, bean.link)
                }
            }
        }
    }

}
