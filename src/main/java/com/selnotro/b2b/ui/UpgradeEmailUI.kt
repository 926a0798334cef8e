/*
 * Shows two email upgrade buttons, each sending a fixed amount. A successful response with a
 * paymentId opens PayModeUI for that payment, marked as coming from Email.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CreateOrderBean
import com.selnotro.b2b.http.HttpConfig

class UpgradeEmailUI : MallFullActionbarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_upgrade_email)

        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_menu_upgrade_email)
        titleHelper.showActionBarLine(true)

        // The date label is hidden on this screen.
        findViewById<TextView>(R.id.tvDate).visibility = View.GONE

        findViewById<LinearLayout>(R.id.btnGroup).setOnClickListener {
            updateEmail(300)
        }

        findViewById<LinearLayout>(R.id.btnGroupMax).setOnClickListener {
            updateEmail(900)
        }
    }

    private fun updateEmail(price: Int) {
        // A plain JsonObject is used here, not HttpConfig.createJsonParams. It is passed both to
        // HttpConfig.updateEmail, which builds the address, and as the request body.
        val json = JsonObject()

        json.addProperty("amount", price)

        dialogJsonHttp(true, HttpConfig.updateEmail(json), json, { isSuccess, jsonStr ->
            val bean = JsonUtil.getBean(jsonStr, CreateOrderBean::class.java)
            // The paymentId must be checked for null because the next line forces it with !!.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null && bean.data!!.paymentId != null) {
                PayModeUI.start(this, bean.data!!.paymentId!!, PayModeUI.OrderFrom.Email)
            } else {
                showErrorToast(jsonStr, bean)
            }
        })
    }
}
