/*
 * Receives WeChat pay callbacks and reports their outcome to the shared PayManager. onCreate
 * builds the WeChat API object and passes it the launching intent, and onNewIntent does the same
 * for intents that reach a running instance. The API then calls back onReq or onResp here, and
 * onResp turns a pay response's error code into a payResult call.
 */
package com.selnotro.b2b.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.base.library.getLogTag
import com.pay.PayManager
import com.pay.PayType
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept so that later getIntent calls return this newest intent, not the one that first
        // started the activity.
        setIntent(intent)
        // Relies on onCreate having already created api, or this throws.
        api!!.handleIntent(intent, this)
    }

    // 微信发送的请求将回调到onReq方法
    override fun onReq(req: BaseReq) {
        Log.e(getLogTag(this),req.toString());
    }
    override fun onResp(resp: BaseResp) {
        Log.e(getLogTag(this), "onPayFinish, errCode = " + resp.errCode)

        // Only pay responses are acted on and close the screen; other error codes still finish
        // without reporting a result.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_COMM -> {
                    Log.e(getLogTag(this),"微信支付失败"+resp.errStr);
                    PayManager.getInstance().payResult(PayType.wechat,false)//微信支付失败
                }
                // The extra true marks a user cancel, separating it from the ERR_COMM failure.
                BaseResp.ErrCode.ERR_USER_CANCEL -> PayManager.getInstance().payResult(PayType.wechat,false,true)//微信支付取消
                BaseResp.ErrCode.ERR_OK ->  {
                    Log.e(getLogTag(this),"微信支付成功");
                    PayManager.getInstance().payResult(PayType.wechat,true)//微信支付成功
                }
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api!!.handleIntent(intent, this)
    }
}
