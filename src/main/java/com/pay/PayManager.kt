/*
 * Single shared entry point for starting Alipay or WeChat payments and broadcasting their outcome.
 * paymentId and tagHashCode are read only when a result arrives, so they must still hold this
 * payment's values until payResult runs, which then posts them in a PayEvent on the default
 * EventBus.
 */
package com.pay

import com.base.library.ui.BaseUI
import com.pay.alipay.PayAliManage
import com.pay.wechat.PayWeChatManager
import org.greenrobot.eventbus.EventBus

/**
 * 描述：支付管理
 */
class PayManager private constructor() {
    private var ui: BaseUI? = null
    var paymentId: String? = null
    var tagHashCode: Int = 0

    fun aliPay(ui: BaseUI, orderInfo: String) {
        this.ui = ui
        PayAliManage.pay(ui, orderInfo)
    }

    fun weChatPay(ui: BaseUI, wxPayInfo: PayWeChatManager.WxPayInfo) {
        this.ui = ui
        PayWeChatManager.pay(ui, wxPayInfo)
    }

    fun payResult(type: PayType, success: Boolean, isCancel: Boolean = false) {
        // Cancelled payments post no event at all, so subscribers hear only of success or failure.
        if (isCancel) return
        EventBus.getDefault().post(PayEvent(type, paymentId, tagHashCode, success))
    }

    companion object {

        /**
         * 获取支付管理类实例
         */
        @get:JvmName("instance")
        val instance: PayManager by lazy { PayManager() }

        @JvmStatic
        fun getInstance() = instance
    }
}
