/*
 * Collects an order's added-value invoice details: company name, taxpayer number, registered
 * address and phone, bank and account number, plus a mailing address. The caller's InvoiceEvent
 * arrives as an intent extra, and its saved JSON and address fill the form. The address is picked
 * in AddressListUI, which replies with an AddressEvent on EventBus. On confirm the fields are
 * checked, written into a JSON request and sent. A passing response posts the updated event back
 * and closes the screen.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnotro.b2b.R
import com.selnotro.b2b.event.AddressEvent
import com.selnotro.b2b.event.InvoiceEvent
import com.selnotro.b2b.http.HttpConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

// 订单 增票资质
class InvoiceEdit2UI : MallActionBarUI(), View.OnClickListener {
    /**
     * The caller's invoice event, updated in place and posted back after a successful save. It is
     * null when the extra is missing, and then confirm does nothing.
     */
    private var event: InvoiceEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_invoice2)
        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true, R.string.mall_ui_invoice)
        getTitleHelper().showActionBarLine(true)

        // The nullable cast gives null when no "EVENT" extra was passed.
        event = intent.getSerializableExtra("EVENT") as InvoiceEvent?
        findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.GONE
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener(this)
        findViewById<TextView>(R.id.btnAddress).setOnClickListener(this)
        // Lets addressEvent receive replies from AddressListUI. It is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this)

        initEvent()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun addressEvent(event: AddressEvent) {
        // Each AddressEvent carries the hashCode of the activity that asked for it (set in
        // onClick), so replies meant for other instances are ignored.
        if (event.receiverHashCode != hashCode()) return
        // Storing the address on the invoice event lets the confirm check and addressId in
        // setOrderInvoice see it.
        this.event?.run {
            this.address = event.address
        }
        event.address!!.run {
            findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.VISIBLE
            // For example, consignee "A" and mobile "123" show as "A(123)".
            findViewById<TextView>(R.id.tvRecipients).text = String.format("%s(%s)", consignee, mobile)
            // Province, city, district and street are joined with no separator.
            findViewById<TextView>(R.id.tvAddress).text = String.format("%s%s%s%s", province, city, district, address)
        }
    }

    override fun onClick(v: View) {
        // Compares the clicked view by identity with the view fetched again by id.
        if (v == findViewById<TextView>(R.id.btnConfirm)) { // 确定
            event ?: return
            // Fields are checked top to bottom, and only the first empty one is reported, using
            // that field's hint as the toast text.
            if (findViewById<EditText>(R.id.etCompanyName).isEmpty()) { // 公司名称
                showToast(findViewById<EditText>(R.id.etCompanyName).hint)
                return
            }
            if (findViewById<EditText>(R.id.etCompanyCode).isEmpty()) { // 纳税人识别号
                showToast(findViewById<EditText>(R.id.etCompanyCode).hint)
                return
            }
            if (findViewById<EditText>(R.id.etAddress).isEmpty()) { // 注册地址
                showToast(findViewById<EditText>(R.id.etAddress).hint)
                return
            }
            if (findViewById<EditText>(R.id.etPhone).isEmpty()) { // 注册电话
                showToast(findViewById<EditText>(R.id.etPhone).hint)
                return
            }
            if (findViewById<EditText>(R.id.etBankName).isEmpty()) { // 开户银行
                showToast(findViewById<EditText>(R.id.etBankName).hint)
                return
            }
            if (findViewById<EditText>(R.id.etBankCardNum).isEmpty()) { // 银行账号
                showToast(findViewById<EditText>(R.id.etBankCardNum).hint)
                return
            }
            // An address is required. It comes either from the incoming event or from an
            // AddressEvent reply.
            if (event!!.address == null) {
                showToast(R.string.mall_ui_invoice_address_empty)
                return
            }
            setOrderInvoice()
        } else if (v == findViewById<TextView>(R.id.btnAddress)) { // 添加地址
            val intent = Intent(this, AddressListUI::class.java)
            // Passes this activity's hashCode so that only this instance handles the returned
            // address.
            intent.putExtra("EVENT", AddressEvent(hashCode()))
            startActivity(intent)
        }
    }

    private fun initEvent() {
        // With no saved JSON, the fields stay blank and only an address the event carries shows.
        val parser = JsonParser()
        // Keys missing from the saved JSON give null from get, so the matching field is left
        // unset.
        val json = if (event?.json.isNullOrEmpty()) JsonObject() else parser.parse(event!!.json)?.asJsonObject ?: return
        findViewById<EditText>(R.id.etCompanyName).setText(json.get("invoiceTitle")?.asString) // 公司名称
        findViewById<EditText>(R.id.etCompanyCode).setText(json.get("taxIdenNumber")?.asString) // 纳税人识别号
        findViewById<EditText>(R.id.etAddress).setText(json.get("regAddress")?.asString) // 注册地址
        findViewById<EditText>(R.id.etPhone).setText(json.get("regMoblie")?.asString) // 注册电话
        findViewById<EditText>(R.id.etBankName).setText(json.get("accountBank")?.asString) // 开户银行
        findViewById<EditText>(R.id.etBankCardNum).setText(json.get("bankCode")?.asString) // 银行账号
        // Uses the same display format as addressEvent.
        event?.address?.run {
            findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvRecipients).text = String.format("%s(%s)", consignee, mobile)
            findViewById<TextView>(R.id.tvAddress).text = String.format("%s%s%s%s", province, city, district, address)
        }
    }

    private fun setOrderInvoice() {
        val parser = JsonParser()
        // Edits are merged into the order's existing JSON object, so keys this screen does not
        // touch are sent unchanged. Without one, the order and the added-value type are set here.
        val json = if (event!!.json.isNullOrEmpty()) HttpConfig.createJsonParams().apply {
            // Ties the new request to this order and marks it as the added-value invoice type.
            addProperty("orderId", event!!.orderId)
            addProperty("invoiceType", InvoiceEvent.Type.addedValue.type)
        } else parser.parse(event!!.json).asJsonObject
        json.addProperty("invoiceTitle", findViewById<EditText>(R.id.etCompanyName).text.toString()) // 公司名称
        json.addProperty("taxIdenNumber", findViewById<EditText>(R.id.etCompanyCode).text.toString()) // 纳税人识别号
        json.addProperty("regAddress", findViewById<EditText>(R.id.etAddress).text.toString()) // 注册地址
        json.addProperty("regMoblie", findViewById<EditText>(R.id.etPhone).text.toString()) // 注册电话
        json.addProperty("accountBank", findViewById<EditText>(R.id.etBankName).text.toString()) // 开户银行
        json.addProperty("bankCode", findViewById<EditText>(R.id.etBankCardNum).text.toString()) // 银行账号
        // onClick has already rejected a null address before this method runs.
        json.addProperty("addressId", event!!.address!!.id) // 地址Id
        // The URL is built from the same JSON object that is sent as the body.
        val url = HttpConfig.orderInvoiceUpdate(json)
        // The callback receives a success flag and the raw response text.
        dialogJsonHttp(true, url, json) { success: Boolean, result: String ->
            val bean: BaseBean? = JsonUtil.getBean(result, BaseBean::class.java)
            // Counts as saved only when the request succeeded, the response parses to a BaseBean
            // and httpCheck passes.
            if (success && bean != null && bean.httpCheck()) {
                // Keeps the sent JSON on the event so the receiver, and a reopened form, can
                // prefill from it.
                event!!.json = json.toString()
                // Posts the same event instance back to EventBus subscribers.
                EventBus.getDefault().post(event)
                finish()
            } else {
                // On failure the screen stays open with its input so the user can retry.
                showErrorToast(result, bean)
            }
        }
    }
}
