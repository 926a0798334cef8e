/*
 * Runs an Alipay payment. signOrder builds order parameters, signs them and hands the resulting
 * order string to pay. pay sends any order string to the Alipay SDK's PayTask off the main thread
 * and reports the status to PayManager on the UI thread. As the comments below note, this status
 * is client-side only, and real confirmation comes from the server's asynchronous notice.
 */
package com.pay.alipay

import android.app.Activity
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.pay.PayManager
import com.pay.PayType
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 描述：支付令牌管理
 */
object PayAliManage {
    // 支付宝支付业务：入参app_id
    val APPID: String = ""

    // 支付宝账户登录授权业务：入参pid值
    val PID: String = ""
    // 支付宝账户登录授权业务：入参target_id值
    val TARGET_ID: String = ""

    /** 商户私钥，pkcs8格式  */
    /** 如下私钥，RSA2_PRIVATE 或者 RSA_PRIVATE 只需要填入一个  */
    /** 如果商户两个都设置了，优先使用 RSA2_PRIVATE  */
    /** RSA2_PRIVATE 可以保证商户交易在更加安全的环境下进行，建议使用 RSA2_PRIVATE  */
    /** 获取 RSA2_PRIVATE，建议使用支付宝提供的公私钥生成工具生成  */
    val RSA2_PRIVATE: String = ""
    /** 商户私钥，pkcs8格式  */
    /** 如下私钥，RSA2_PRIVATE 或者 RSA_PRIVATE 只需要填入一个  */
    /** 如果商户两个都设置了，优先使用 RSA2_PRIVATE  */
    /** RSA2_PRIVATE 可以保证商户交易在更加安全的环境下进行，建议使用 RSA2_PRIVATE  */
    /** 获取 RSA2_PRIVATE，建议使用支付宝提供的公私钥生成工具生成  */
    val RSA_PRIVATE: String = ""

    /**
     * 演示签名
     */
    fun signOrder(ui: Activity) {
        //true 为RSA2
        val rsa2: Boolean = RSA2_PRIVATE.isNotEmpty()

        val params: Map<String, String> = OrderInfoUtil2_0.buildOrderParamMap(APPID, rsa2)
        val orderParam = OrderInfoUtil2_0.buildOrderParam(params)

        // The key must match the algorithm selected by rsa2, because getSign receives both and
        // signs with that pairing.
        val privateKey: String = if (rsa2) RSA2_PRIVATE else RSA_PRIVATE
        val sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2)
        // The order string is the encoded parameters followed by the signature, joined by an
        // ampersand.
        val orderInfo = "$orderParam&$sign"

        pay(ui, orderInfo)
    }

    fun pay(ui: Activity, orderInfo: String) {
        doAsync {
            // payV2 waits until the user finishes in the Alipay flow, which is why it runs inside
            // doAsync rather than on the main thread.
            val result = PayResult(PayTask(ui).payV2(orderInfo, true))
            uiThread {
                val resultInfo = result.result // 同步返回需要验证的信息
                val resultStatus = result.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    PayManager.instance.payResult(PayType.aliPay, true)
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    PayManager.instance.payResult(PayType.aliPay, false)
                }
            }
        }
    }
}
