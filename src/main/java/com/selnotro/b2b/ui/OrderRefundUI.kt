/*
 * Collects an after-sale description for one order and submits it as either a return-goods or a
 * refund request, depending on the order status passed in. start() puts the order id and status
 * into the intent, onCreate reads them back and wires the confirm button to refund(). On success
 * an OrderEvent tagged Refund with the order id is posted on EventBus and the screen closes;
 * otherwise an error toast shows.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.OrderMenu
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.event.OrderEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_order_refund.*
import org.greenrobot.eventbus.EventBus

class OrderRefundUI : MallFullActionbarUI() {

    private lateinit var id: String
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_refund)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_order_refund_title)
        titleHelper.showActionBarLine(true)
        // The "ID" and "TYPE" keys must match the ones start() writes.
        id = intent.getStringExtra("ID")
        type = intent.getStringExtra("TYPE")
        btnConfirm.setOnClickListener { refund() }
    }

    private fun refund() {
        // An empty description stops the request, and the field's hint is reused as the prompt
        // text.
        if (etContent.isEmpty()) {
            showToast(etContent.hint)
            return
        }
        val json = HttpConfig.createJsonParams()
        json.addProperty("orderId", id)
        json.addProperty("afterSaleDesc", etContent.text.toString())
        // Only the status equal to OrderType.UnEvaluate.status goes to the return-goods endpoint;
        // every other status is sent as a refund.
        dialogJsonHttp(true, if (type == OrderType.UnEvaluate.status) HttpConfig.orderReturnGoods(
                json) else HttpConfig.orderRefund(json), json, { flag, content ->
            val baseBean = JsonUtil.getBean(content, BaseBean::class.java)
            // Both the transport flag and the parsed bean's httpCheck() must pass; a body that
            // fails to parse gives a null bean and counts as failure.
            if (flag && baseBean?.httpCheck() == true) {
                EventBus.getDefault().post(OrderEvent(OrderMenu.Refund, id))
                finish()
            } else {
                showErrorToast(content, baseBean)
            }
        })
    }

    companion object {
        fun start(context: Context, id: String, orderStatus: String) {
            val intent = Intent(context, OrderRefundUI::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("TYPE", orderStatus)
            context.startActivity(intent)
        }
    }
}
