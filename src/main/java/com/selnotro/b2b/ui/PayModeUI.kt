/*
 * Lets the user pick Alipay or WeChat for one payment id, fetches the payment parameters from the
 * server and hands them to PayManager. The OrderFrom origin given to start() picks between the
 * email and order pay-info endpoints, and decides whether success also opens the order list. The
 * screen is registered on EventBus from onCreate to onDestroy, so payEvent gets PayEvent results
 * only while it is alive. The chosen mode lives only in the two buttons' isSelected flags.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.pay.PayEvent
import com.pay.PayManager
import com.pay.PayType
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.PayInfoBean
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.http.HttpConfig
import java.io.Serializable
import kotlinx.android.synthetic.main.ui_mall_payment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PayModeUI : MallFullActionbarUI(), View.OnClickListener {

    private lateinit var paymentId: String
    private lateinit var orderFrom: OrderFrom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_payment)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_pay)
        titleHelper.showActionBarLine(true)
        paymentId = intent.getStringExtra("ID")
        // An intent without this extra makes the cast throw, so the screen should be opened
        // through start().
        orderFrom = intent.getSerializableExtra("TYPE") as OrderFrom
        btnPay.setOnClickListener(this)
        btnAliPay.setOnClickListener(this)
        btnWeChat.setOnClickListener(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun payEvent(event: PayEvent) {
        if (event.success) {
            // Email-origin payments just close, while commodity payments first open the full order
            // list.
            if (orderFrom != OrderFrom.Email) {
                OrderListUI.start(this, OrderType.ALL)
            }
            finish()
        } else {
            showToast(event.failureMsg)
        }
    }

    override fun onClick(v: View) {
        if (v == btnPay) {
            // With no mode selected, nothing is sent.
            if (!btnAliPay.isSelected && !btnWeChat.isSelected) {
                showToast(R.string.mall_ui_pay_mode_empty)
                return
            }
            // Alipay is checked first, though modeClick leaves at most one button selected.
            if (btnAliPay.isSelected) {
                pay(PayType.aliPay)
            } else if (btnWeChat.isSelected) {
                pay(PayType.wechat)
            }
        } else {
            modeClick(v)
        }
    }

    /**
     * Clearing both flags before selecting the tapped view keeps the choice exclusive, and tapping
     * the current choice again leaves it selected.
     */
    private fun modeClick(v: View) {
        btnAliPay.isSelected = false
        btnWeChat.isSelected = false
        v.isSelected = true
    }

    private fun pay(type: PayType) {
        val json = HttpConfig.createJsonParams()
        json.addProperty("paymentId", paymentId)
        json.addProperty("paymentType", type.value)

        dialogJsonHttp(true,
                if (orderFrom == OrderFrom.Email) HttpConfig.emailPayInfo(json) else HttpConfig.orderPayInfo(json), json,
                { flag, content ->
                    val payInfoBean = JsonUtil.getBean(content, PayInfoBean::class.java)
                    if (flag && payInfoBean?.data != null) {
                        // The comparison is true when orderPayInfo is null or empty, so either
                        // case shows the server message instead of paying.
                        if (PayType.aliPay == type && payInfoBean.data!!.orderPayInfo?.isEmpty() != false) {
                            showToast(payInfoBean.getMessage())
                            return@dialogJsonHttp
                        }
                        // WeChat needs a non-null wxPayInfo object.
                        if (PayType.wechat === type && payInfoBean.data!!.wxPayInfo == null) {
                            showToast(payInfoBean.getMessage())
                            return@dialogJsonHttp
                        }

                        // The payment id and this activity's hash code are stored on the shared
                        // PayManager instance before the payment starts.
                        PayManager.getInstance().paymentId = paymentId
                        PayManager.getInstance().tagHashCode = hashCode()
                        //防误点击
                        btnPay.isClickable = false
                        // After 2000 ms the button becomes clickable again, whatever the payment
                        // outcome.
                        Handler().postDelayed({ btnPay.isClickable = true }, 2000)
                        when {
                            PayType.aliPay == type -> PayManager.getInstance()
                                    .aliPay(this, payInfoBean.data!!.orderPayInfo!!)
                            PayType.wechat === type -> if (payInfoBean.data!!.wxPayInfo != null) {
                                PayManager.getInstance().weChatPay(this, payInfoBean.data!!.wxPayInfo!!)
                            }
                        }
                    } else {
                        showErrorToast(content, payInfoBean)
                    }
                })
    }

    /**
     * Serializable so the value can travel as an intent extra.
     */
    enum class OrderFrom : Serializable {
        Email, Commodity
    }

    companion object {

        /**
         * Callers that omit the origin get Commodity.
         */
        fun start(context: Context, paymentId: String, orderFrom: OrderFrom = OrderFrom.Commodity) {
            val intent = Intent(context, PayModeUI::class.java)
            intent.putExtra("ID", paymentId)
            intent.putExtra("TYPE", orderFrom)
            context.startActivity(intent)
        }
    }
}
