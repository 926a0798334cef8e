/*
 * Holds the detail record for one store: identity, company and contact fields, location split into
 * province, city and district, counts, images, links, descriptive text and the owner's member and
 * IM ids. Most fields are read-only outside StoreDetails. The collection and subscription counts
 * and flags stay writable, so they can be updated on the object after a change.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 店铺详情bean
 */
class StoreDetailsBean : BaseBean() {
    var data: StoreDetails? = null

    class StoreDetails {

        var storeId: String? = null
            private set
        var storeType: String? = null
            private set
        var storeName: String? = null
            private set
        var companyName: String? = null
            private set
        var legalPerson: String? = null
            private set
        var phone: String? = null
            private set
        var address: String? = null
            private set
        var province: String? = null
            private set
        var city: String? = null
            private set
        var district: String? = null
            private set
        var goodsNum: String? = null
            private set
        var newGoodsNum: String? = null
            private set
        /**
         * An Int here, whereas Store keeps collectionNum as a String, so copying between the two
         * needs a conversion. goodsNum and newGoodsNum above stay strings.
         */
        var collectionNum: Int? = null

        var subscriptionNum: Int? = null
        /**
         * These flags are strings, not booleans, so any check must compare string values.
         */
        var isCollection: String? = null
        var isSubscription: String? = null

        var logo: String? = null
            private set
        var banner: String? = null
            private set

        var shareUrl: String? = null
            private set

        var vrUrl: String? = null
            private set
        var gender: String? = null
            private set
        var roleName: String? = null
            private set
        var salesProducts: String? = null
            private set
        var purchaseProducts: String? = null
            private set
        var storeGoodsCate: String? = null
            private set
        var managementModel: String? = null
            private set
        var managementModelName: String? = null
            private set

        var introduction: String? = null
            private set
        var information: String? = null
            private set

        /**
         * memberId and imId are separate fields, so code needing either id must read the matching
         * one.
         */
        var memberId: String? = null
            private set
        var imId: String? = null
            private set
    }

}
