/*
 * Carries one payment outcome, with its payment id and tag, to EventBus subscribers.
 */
package com.pay

import com.base.library.R

/**
 * 描述：支付事件
 */
class PayEvent(val type: PayType, val paymentId: String?, val tagHashCode: Int, val success: Boolean) {
    val failureMsg: Int = R.string.pay_error
}
