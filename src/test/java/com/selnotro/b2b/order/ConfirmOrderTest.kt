/*
 * Opens the order confirmation screen for a payment made by the order helper, then sets the
 * address, coupons, invoice and remark. Each change is checked both in the shown total or row and
 * in the server's order object. open waits for the list adapter, which appears once the order
 * loads; pickCoupon takes the first coupon in the dialog that a row button opens. Invoice and
 * address choices go through their own screens, which hand their results back to the confirmation
 * screen.
 */
package com.selnotro.b2b.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.obj
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.dialog.UseCouponDialog
import com.selnotro.b2b.ui.AddressListUI
import com.selnotro.b2b.ui.InvoiceEdit2UI
import com.selnotro.b2b.ui.InvoiceEditUI
import com.selnotro.b2b.ui.OrderConfirmUI
import com.selnotro.b2b.ui.PayModeUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Confirm an order: address, store and platform coupons, invoices, remark, submit. */
class ConfirmOrderTest : OrderTestBase() {
    /**
     * The payment id travels in the ID extra. The screen fills its list only after loading, hence
     * the wait.
     */
    private fun open(paymentId: String?): OrderConfirmUI {
        val ui = start(OrderConfirmUI::class.java, Intent(app, OrderConfirmUI::class.java).putExtra("ID", paymentId))
        await("the order") { ui.list().adapter != null }
        return ui
    }

    /**
     * Row 1 carries the coupon buttons, and the first row of the coupon dialog is taken.
     */
    private fun pickCoupon(ui: OrderConfirmUI, button: Int) {
        ui.list().row(1).click(button)
        await("the coupons") { dialog is UseCouponDialog && dialog.isShowing }
        dialog.findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
    }

    @Test
    fun addressCouponsInvoiceAndRemarkAreSetThenSubmitOpensPayment() {
        login()
        val pay = order("I2001" to 4)
        val o = orderOf(pay)
        synchronized(server.mall) {
            // CP2 and CP1 are given to the member. The store dialog's first row turns out to be
            // CP2 and the platform dialog's first row CP1.
            server.mall.myCoupons(me).add(obj("couponId" to "CP2"))
            server.mall.myCoupons(me).add(obj("couponId" to "CP1"))
            // A second address for M1, AD9, gives the order something to switch to.
            server.mall.addresses.add(obj("id" to "AD9", "memberId" to "M1", "consignee" to "李四", "mobile" to "13900000000",
                "provinceId" to "440000", "cityId" to "440300", "districtId" to "440305", "address" to "科技园1号", "zipCode" to "518000"))
        }
        val ui = open(pay.s("paymentId"))
        // Four of I2001 total 286.00 before any coupon.
        assertEquals("¥286.00", ui.text(R.id.tvTotalPrice))

        ui.list().row(0).click(R.id.btnAddress)
        val addresses = awaitNext(ui, AddressListUI::class.java)
        await("the addresses") { addresses.pullCount() == 2 }
        // Row 1 of the two addresses is AD9. Picking it updates both the order's address and the
        // recipients row.
        addresses.pull().row(1).performClick()
        await("the new address") { o.getAsJsonObject("address").s("id") == "AD9" && ui.list().row(0).text(R.id.tvRecipients) == "李四(13900000000)" }

        pickCoupon(ui, R.id.btnStoreDiscount)
        // The store coupon takes 20.00 off (286 to 266), and the platform coupon below takes a
        // further 10.00 (266 to 256).
        await("the store coupon") { o.s("couponId") == "CP2" && ui.text(R.id.tvTotalPrice) == "¥266.00" }
        pickCoupon(ui, R.id.btnPlatformDiscount)
        await("the platform coupon") { o.s("platformCouponId") == "CP1" && ui.text(R.id.tvTotalPrice) == "¥256.00" }

        ui.list().row(1).click(R.id.btnInvoice)
        val invoice = awaitNext(ui, InvoiceEditUI::class.java)
        // The invoice screen shows its fields only after loading, and confirming the defaults sets
        // a common invoice.
        await("the invoice contents") { invoice.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        invoice.click(R.id.btnConfirm)
        await("the invoice") { o.has("invoice") && ui.list().row(1).text(R.id.tvInvoice) == ui.getString(R.string.mall_ui_invoice_common) }

        // The remark is typed into row 1's field and saved as the order's message on submit.
        // Submitting opens payment for the same payment id.
        ui.list().row(1).findViewById<EditText>(R.id.etLeaveWord).setText("请尽快发货")
        ui.click(R.id.btnSubmit)
        val payUI = awaitNext(ui, PayModeUI::class.java)
        assertEquals(pay.s("paymentId"), payUI.intent.getStringExtra("ID"))
        assertEquals("请尽快发货", o.s("message"))
    }

    @Test
    fun anAddressWithAPercentSignIsShown() {
        login()
        // Puts a percent sign into the existing address. The shown address must end with it
        // unchanged, and endsWith allows text before it.
        synchronized(server.mall) { server.mall.addresses.single { it.s("memberId") == "M1" }.addProperty("address", "科技园1号100%广场") }
        val ui = open(order("I2001" to 1).s("paymentId"))
        assertTrue(ui.list().row(0).text(R.id.tvAddress).endsWith("科技园1号100%广场"))
    }

    @Test
    fun electronicInvoiceNeedsAnEmailAndAddedValueOneAnAddress() {
        login()
        val pay = order("I4001" to 1)
        val o = orderOf(pay)
        val ui = open(pay.s("paymentId"))
        ui.list().row(1).click(R.id.btnInvoice)
        val invoice = awaitNext(ui, InvoiceEditUI::class.java)
        await("the invoice contents") { invoice.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        // An electronic invoice needs an email, so confirming without one is refused.
        invoice.click(R.id.btnElectronic)
        invoice.click(R.id.btnConfirm)
        assertEquals(ui.getString(R.string.mall_ui_invoice_edit_email_empty), ShadowToast.getTextOfLatestToast())

        // The added-value type moves on to a second screen for company details.
        invoice.click(R.id.btnAddedValue)
        invoice.click(R.id.btnConfirm)
        val second = next(invoice, InvoiceEdit2UI::class.java)
        listOf(R.id.etCompanyName to "杭州采购有限公司", R.id.etCompanyCode to "91330100MA0000000X", R.id.etAddress to "杭州市西湖区1号",
            R.id.etPhone to "0571-88000000", R.id.etBankName to "工商银行", R.id.etBankCardNum to "6222000000000000").forEach { (id, v) -> second.type(id, v) }
        second.click(R.id.btnConfirm)
        // Company details alone are refused until an invoice address is picked.
        assertEquals(ui.getString(R.string.mall_ui_invoice_address_empty), ShadowToast.getTextOfLatestToast())
        second.click(R.id.btnAddress)
        val addresses = awaitNext(second, AddressListUI::class.java)
        await("the addresses") { addresses.pullCount() == 1 }
        addresses.pull().row(0).performClick()
        second.click(R.id.btnConfirm)
        await("the added-value invoice") { ui.list().row(1).text(R.id.tvInvoice) == ui.getString(R.string.mall_ui_invoice_added_value) }
        val saved = o.getAsJsonObject("invoice")
        // Type "3" is the added-value invoice, and its address must belong to the ordering member.
        assertEquals("3", saved.s("invoiceType"))
        assertEquals(me.s("memberId"), server.mall.addresses.first { it.s("id") == saved.s("addressId") }.s("memberId"))
        // Both invoice screens finish once the invoice is set.
        assertEquals(true, invoice.isFinishing && second.isFinishing)
    }
}
