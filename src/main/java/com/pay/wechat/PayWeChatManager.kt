/*
 * Forwards server-issued WeChat Pay parameters to the WeChat app. pay copies each WxPayInfo field
 * into a PayReq, registers the app id and sends the request. It returns without waiting for, or
 * reporting, any payment outcome.
 */
package com.pay.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 描述：微信支付
 */
object PayWeChatManager {
    class WxPayInfo {
        val appid: String? = null
        val noncestr: String? = null
        val `package`: String? = null
        val partnerid: String? = null
        val prepayid: String? = null
        val sign: String? = null
        val timestamp: String? = null
    }

    fun pay(context: Context, info: WxPayInfo) {
        val req = PayReq()
        // 微信分配的公众账号ID
        req.appId = info.appid
        req.partnerId = info.partnerid  //微信支付分配的商户号
        req.prepayId = info.prepayid  //预支付交易会话ID
        req.packageValue = info.`package`  //扩展字段,暂填写固定值Sign=WXPay
        req.nonceStr = info.noncestr  //随机字符串，不长于32位，推荐随机数生成算法
        req.timeStamp = info.timestamp  //时间戳，请见接口规则-参数规定
        req.sign = info.sign  //签名，详见签名生成算法

        val wxapi = WXAPIFactory.createWXAPI(context, null)
        // registerApp uses the same appId carried in the request, so the registration and the
        // order refer to one app.
        wxapi.registerApp(req.appId)
        wxapi.sendReq(req)
    }
}
