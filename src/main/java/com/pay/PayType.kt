package com.pay

/**
 * 描述：支付类型,[value]  1支付宝 2微信 3银联 4e宝
 */
enum class PayType(val value: Int) {
    /**
     * 支付宝
     */
    aliPay(1),
    /**
     * 微信支付
     */
    wechat(2),
    /**
     * 银联支付
     */
    unionpay(3),
    /**
     * e宝支付
     */
    ebay(4)
}
