/*
 * Holds a store home page's banners, coupons and goods templates; each Template pairs a category
 * name with that category's goods list.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 店铺首页bean
 */
class StoreHomeBean : BaseBean() {

    val data: Data? = null

    class Data {
        var indexBanner: List<BannerBean.Banner>? = null
            private set

        var indexCoupon: List<DiscountCoupon>? = null
            private set

        val indexGoodsList: MutableList<Template>? = null
    }

    class Template {
        var cateName: String? = null
            private set
        var goodsList: List<Commodity>? = null
            private set
    }

}
