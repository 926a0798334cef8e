/*
 * Lets the user choose an invoice type (common, electronic or added-value) and a title type
 * (personal or company) for an order, fill in the title, tax number and email, and pick a content
 * tag, then save the choice. The order and any earlier choices arrive as an InvoiceEvent in the
 * "EVENT" extra; initEvent replays the saved json through onClick so buttons and layouts match it,
 * and loadInvoiceContent fills the tag list over HTTP. On confirm, setOrderInvoice merges the form
 * into the saved json. For added-value invoices it passes that json to InvoiceEdit2UI; otherwise
 * it sends it to the order-update endpoint, posts the updated event on EventBus and finishes.
 * Because the screen also subscribes to InvoiceEvent, the EventBus register in onCreate must stay
 * paired with the unregister in onDestroy.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.JsonParser
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.InvoiceTagAdapter
import com.selnotro.b2b.bean.InvoiceContentBean
import com.selnotro.b2b.event.InvoiceEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_invoice.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class InvoiceEditUI :MallActionBarUI(),View.OnClickListener {
    private lateinit var invoiceAdapter: InvoiceTagAdapter
    /**
     * Null when the extra is absent; then initEvent restores nothing and confirm does nothing,
     * since setOrderInvoice returns at once.
     */
    private var event: InvoiceEvent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_invoice)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_invoice)
        titleHelper.showActionBarLine(true)

        event = intent.getSerializableExtra("EVENT") as InvoiceEvent?

        contentLayout.visibility = View.GONE
        btnCommon.setOnClickListener(this@InvoiceEditUI)
        btnElectronic.setOnClickListener(this@InvoiceEditUI)
        btnAddedValue.setOnClickListener(this@InvoiceEditUI)
        btnPersonal.setOnClickListener(this@InvoiceEditUI)
        btnCompany.setOnClickListener(this@InvoiceEditUI)
        btnConfirm.setOnClickListener(this@InvoiceEditUI)
        electronicLayout.visibility = View.GONE
        companyLayout.visibility = View.GONE
        invoiceModeLayout.visibility = View.GONE

        val margin = DisplayUtil.dp2px(this@InvoiceEditUI, 10F)
        recyclerView.layoutManager = FlexboxLayoutManager(this@InvoiceEditUI)
        recyclerView
                .addItemDecoration(GridDecoration(this@InvoiceEditUI).setDivider(margin, margin))
        recyclerView.isNestedScrollingEnabled = false
        invoiceAdapter = InvoiceTagAdapter(this@InvoiceEditUI)
        recyclerView.adapter = invoiceAdapter

        // Once registered, every InvoiceEvent posted while this screen is alive reaches
        // invoiceEvent, whichever screen posts it.
        EventBus.getDefault().register(this@InvoiceEditUI)

        // Defaults go through onClick so buttons and layout visibility are set in one place;
        // onClick ignores a button that is already selected, so initEvent can still switch away
        // from these defaults.
        onClick(btnCommon)
        onClick(btnPersonal)

        initEvent()
        loadInvoiceContent()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this@InvoiceEditUI)
        super.onDestroy()
    }

    @Subscribe
    fun invoiceEvent(event: InvoiceEvent){
        // Any posted InvoiceEvent closes this screen, including the one setOrderInvoice posts
        // itself.
        finish()
    }

    override fun onClick(v: View) {
        if (v == btnCommon || v == btnElectronic || v == btnAddedValue) {
            // Re-tapping the selected type returns early, so layouts are not reset.
            if (v.isSelected) return
            btnCommon.isSelected = false
            btnElectronic.isSelected = false
            btnAddedValue.isSelected = false
            v.isSelected = true

            // Added-value continues to a second screen, so the button reads next instead of
            // confirm.
            btnConfirm.setText(if (btnAddedValue.isSelected) R.string.next else R.string.confirm)

            invoiceTitleLayout.visibility = View.GONE
            invoiceModeLayout.visibility = View.GONE
            electronicLayout.visibility = View.GONE
            // Electronic shows the title and email sections, added-value shows only the mode
            // section, and common shows only the title section.
            if (btnElectronic.isSelected) {
                invoiceTitleLayout.visibility = View.VISIBLE
                electronicLayout.visibility = View.VISIBLE
            } else if (btnAddedValue.isSelected) {
                invoiceModeLayout.visibility = View.VISIBLE
            } else {
                invoiceTitleLayout.visibility = View.VISIBLE
            }
        } else if (v == btnPersonal || v == btnCompany) {
            if (v.isSelected) return
            btnPersonal.isSelected = false
            btnCompany.isSelected = false
            v.isSelected = true
            // Company name and tax code fields are only visible for a company title.
            companyLayout.visibility = if (btnCompany.isSelected) View.VISIBLE else View.GONE
        } else if (v == btnConfirm) {
            when {
                btnCommon.isSelected -> setOrderInvoice(InvoiceEvent.Type.common)
                btnElectronic.isSelected -> setOrderInvoice(InvoiceEvent.Type.electronic)
                btnAddedValue.isSelected -> setOrderInvoice(InvoiceEvent.Type.addedValue)
            }
        }
    }

    private fun initEvent(){
        if (event?.json.isNullOrEmpty()) return

        val json = JsonParser().parse(event!!.json)?.asJsonObject ?: return
        // A missing or unknown invoiceType leaves the common default in place.
        when(json["invoiceType"]?.asString){
            InvoiceEvent.Type.common.type -> onClick(btnCommon)

            InvoiceEvent.Type.electronic.type -> onClick(btnElectronic)

            InvoiceEvent.Type.addedValue.type -> onClick(btnAddedValue)
        }

        // "2" is the value setOrderInvoice writes for company; anything else, including a missing
        // field, selects personal.
        when(json["invoiceTitleType"]?.asString ?: ""){
            "2" -> onClick(btnCompany)

            else -> onClick(btnPersonal)
        }

        json["invoiceContent"]?.let{
            // The saved tag is set before loadInvoiceContent fills the list; setOrderInvoice reads
            // it back as invoiceContent.
            invoiceAdapter.tag = it.asString
        }

        etCompanyName.setText(json["invoiceTitle"]?.asString)
        etCompanyCode.setText(json["taxIdenNumber"]?.asString)
        etEmail.setText(json["email"]?.asString)
    }

    private fun loadInvoiceContent(){
        val params = HttpConfig.createJsonParams()
        dialogJsonHttp(true, HttpConfig.invoiceContentList(params), params, { isSuccess, json ->
            val bean = JsonUtil.getBean(json, InvoiceContentBean::class.java)
            // The content section appears only after a successful response with passing httpCheck
            // and non-null data; otherwise it stays hidden and an error toast shows.
            if (isSuccess && bean?.httpCheck() == true && bean.data != null){
                invoiceAdapter.resetNotify(bean.data!!)

                contentLayout.visibility = View.VISIBLE
            }else{
                showErrorToast(json, bean)
            }

        })
    }

    private fun setOrderInvoice(invoiceType: InvoiceEvent.Type){
        if (event == null) return
        // Starting from the saved json keeps fields that this screen does not set and sends them
        // again.
        val params = if (event!!.json.isNullOrEmpty())
            HttpConfig.createJsonParams()
        else
            JsonParser().parse(event!!.json).asJsonObject
        params.addProperty("orderId", event!!.orderId)
        params.addProperty("invoiceType", invoiceType.type)
        // 1 means personal and 2 means company, the same codes initEvent reads.
        params.addProperty("invoiceTitleType", if (btnPersonal.isSelected) 1 else 2)
        params.addProperty("invoiceContent", invoiceAdapter.tag ?: "")
        params.addProperty("email", etEmail.text.toString())

        // Added-value skips this screen's validation and does not add invoiceTitle or
        // taxIdenNumber; the event's json is replaced before anything is saved.
        if (btnAddedValue.isSelected){
            startActivity(Intent(this@InvoiceEditUI, InvoiceEdit2UI::class.java).apply{
                event!!.json = params.toString()
                putExtra("EVENT", event!!)
            })
            return
        }

        // A company title requires both name and tax code, for example when it is chosen with an
        // electronic invoice; an email is required only for electronic invoices.
        if (btnCompany.isSelected && (etCompanyName.isEmpty() || etCompanyCode.isEmpty())) {
            showToast(R.string.mall_ui_invoice_edit_title_empty)
            return
        }

        if (btnElectronic.isSelected && etEmail.isEmpty()) {
            showToast(R.string.mall_ui_invoice_edit_email_empty)
            return
        }

        // Both fields are sent even for a personal title and carry whatever text the hidden
        // company fields hold.
        params.addProperty("invoiceTitle", etCompanyName.text.toString())
        params.addProperty("taxIdenNumber", etCompanyCode.text.toString())
        dialogJsonHttp(true, HttpConfig.orderInvoiceUpdate(params), params, { isSuccess, json ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (isSuccess && bean?.httpCheck() == true){
                // The event's json is updated only after the server accepts the change, so
                // reopening with this event restores the saved values.
                event!!.json = params.toString()
                EventBus.getDefault().post(event!!)
                finish()
            }else{
                showErrorToast(json, bean)
            }
        })
    }
}
