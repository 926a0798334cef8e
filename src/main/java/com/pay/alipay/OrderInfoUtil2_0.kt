/*
 * Builds and signs Alipay app-payment order parameters: buildOrderParamMap fills the fields,
 * buildOrderParam joins them with URL-encoded values, and getSign signs them with RSA or RSA2.
 */
package com.pay.alipay

import android.util.Base64
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 支付宝订单参数与签名（客户端签名，仅演示用）
 */
object OrderInfoUtil2_0 {
    /**
     * out_trade_no is the current time in ms and the amount is fixed at 0.01; mapOf keeps this
     * insertion order.
     */
    fun buildOrderParamMap(appId: String, rsa2: Boolean): Map<String, String> = mapOf(
            "app_id" to appId,
            "biz_content" to "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"0.01\",\"subject\":\"1\",\"body\":\"1\",\"out_trade_no\":\"${System.currentTimeMillis()}\"}",
            "charset" to "utf-8",
            "method" to "alipay.trade.app.pay",
            "sign_type" to if (rsa2) "RSA2" else "RSA",
            "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()),
            "version" to "1.0")

    /** key=编码后的value，以&连接 */
    fun buildOrderParam(map: Map<String, String>): String =
            map.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }

    /** 按key排序后签名，返回 sign=编码后的签名 */
    fun getSign(map: Map<String, String>, privateKey: String, rsa2: Boolean): String {
        // Signs the keys in sorted order with raw, unencoded values, unlike buildOrderParam.
        val content = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val sign = try {
            // The private key must be Base64 PKCS#8; any key or signing error leaves the signature
            // empty, giving just sign=.
            val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)))
            Signature.getInstance(if (rsa2) "SHA256WithRSA" else "SHA1WithRSA").run {
                initSign(key)
                update(content.toByteArray(Charsets.UTF_8))
                Base64.encodeToString(sign(), Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            ""
        }
        return "sign=" + URLEncoder.encode(sign, "UTF-8")
    }
}
