/*
 * Holds payment details in a nullable Data: the payment code, title and order amount as strings,
 * an orderPayInfo string and a PayWeChatManager.WxPayInfo object, all read-only outside their
 * class.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.pay.wechat.PayWeChatManager

/**
 * 支付信息Bean
 */
class PayInfoBean : BaseBean() {

    var data: Data? = null
        private set

    class Data {
        var paymentCode: String? = null
            private set
        var title: String? = null
            private set
        var orderAmount: String? = null
            private set

        var orderPayInfo: String? = null
            private set
        var wxPayInfo: PayWeChatManager.WxPayInfo? = null
            private set
    }
}
