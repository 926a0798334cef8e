/*
 * Order-creation response; data carries the new order's orderId and paymentId, both nullable
 * Strings starting as null.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * @des  创建订单响应bean
 */
class CreateOrderBean : BaseBean() {

    var data: Data? = null



    class Data(){
        /**
         *订单ID
         */
         var orderId: String? = null
        /**
         *支付ID
         */
         var paymentId: String? = null
    }
}
