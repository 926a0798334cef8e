/*
 * Reads resultStatus, result and memo from the raw map; a null map or a missing key leaves that
 * field null.
 */
package com.pay.alipay

/**
 * 支付宝支付结果：payV2返回的resultStatus、result、memo
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
