/*
 * Splits coupons into platformList and storeList, both lists of DiscountCoupon that may each be
 * null.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class DiscountCouponBean : BaseBean() {
    var data: Data? = null

    class Data {
        /**
         * 平台优惠券
         */
        var platformList: List<DiscountCoupon>? = null

        /**
         * 店铺优惠券
         */
        var storeList: List<DiscountCoupon>? = null
    }
}
