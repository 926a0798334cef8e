/*
 * Holds two amount strings, orderAmount and sumOrderAmount, in a nullable Data; neither is
 * assignable outside its class.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 优惠券设置bean
 */
class SetCouponBean : BaseBean() {

    var data: Data? = null
        private set

    class Data {
        var orderAmount: String? = null
            private set

        var sumOrderAmount: String? = null
            private set
    }
}
