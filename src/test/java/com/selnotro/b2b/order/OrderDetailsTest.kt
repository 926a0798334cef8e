/*
 * Exercises the order details screen as buyer against seeded orders. One test takes an unpaid
 * order to the pay mode screen with its payment id, then cancels it. The same test deletes an
 * evaluated order and reads the finished status text. The other test files an after-sale request
 * from a received order and a return from an evaluated one, and both need a reason. The helpers
 * open the details for an order id and read the status from the list's first row.
 */
package com.selnotro.b2b.order

import android.content.Intent
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.OrderDetailsUI
import com.selnotro.b2b.ui.OrderListUI
import com.selnotro.b2b.ui.OrderRefundUI
import com.selnotro.b2b.ui.PayModeUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Order details and its actions; refund or return. */
class OrderDetailsTest : OrderTestBase() {
    /**
     * An adapter on the list marks the details as loaded.
     */
    private fun details(orderId: String?): OrderDetailsUI {
        val ui = start(OrderDetailsUI::class.java, Intent(app, OrderDetailsUI::class.java).putExtra("ID", orderId).putExtra("TYPE", PersonalType.Buyer))
        await("the details") { ui.list().adapter != null }
        return ui
    }

    /**
     * The status is the tvStatus text of row 0 of the details list.
     */
    private fun OrderDetailsUI.status() = list().row(0).text(R.id.tvStatus)

    @Test
    fun detailsPayTheOrdersPaymentCancelDeleteAndShowFinished() {
        login()
        val pay = order("I2001" to 1)
        val o = orderOf(pay)
        // The unpaid list is opened first, so the cancel can be seen to reload it from 1 row to 0.
        val orders = start(OrderListUI::class.java, Intent(app, OrderListUI::class.java).putExtra("TYPE", OrderType.UnPay).putExtra("BEAN", PersonalType.Buyer))
        await("the unpaid list") { orders.pullCount() == 1 }
        val ui = details(o.s("orderId"))
        ui.click(R.id.btn1)
        // On an unpaid order, btn1 opens PayModeUI with the payment id, not the order id.
        assertEquals(pay.s("paymentId"), next(ui, PayModeUI::class.java).intent.getStringExtra("ID"))
        ui.click(R.id.btn3)
        confirm()
        await("the cancel") { ui.list().adapter != null && ui.status() == ui.getString(OrderType.Cancel.text) }
        assertEquals("60", o.s("status"))
        await("the list's reload") { orders.pullCount() == 0 }

        // seeded searches the server's orders on each call, so a second seeded("40") after the
        // delete still finds the same order, now carrying a deleted field.
        val evaluated = details(seeded("40").s("orderId"))
        evaluated.click(R.id.btn3)
        confirm()
        await("the delete") { evaluated.isFinishing && seeded("40").has("deleted") }
        idle()
        // The toast shown after the delete must not be the order-missing message.
        assertNotEquals("订单不存在", ShadowToast.getTextOfLatestToast())

        // Changes a seeded received order to "50" in place, so its details must show the Finish
        // text.
        seeded("30").addProperty("status", "50")
        assertEquals(ui.getString(OrderType.Finish.text), details(seeded("50").s("orderId")).status())
    }

    @Test
    fun refundOfAReceivedOrderAndReturnOfAnEvaluatedOneNeedAReason() {
        login()
        val received = seeded("30")
        val evaluated = seeded("40")
        val ui = details(received.s("orderId"))
        // On a received order, btn2 followed by a confirm opens the refund screen; confirming with
        // no reason shows the field's hint as a toast.
        ui.click(R.id.btn2)
        confirm()
        val refund = next(ui, OrderRefundUI::class.java)
        refund.click(R.id.btnConfirm)
        assertEquals(refund.findViewById<android.widget.EditText>(R.id.etContent).hint, ShadowToast.getTextOfLatestToast())
        refund.type(R.id.etContent, "数量不对")
        refund.click(R.id.btnConfirm)
        await("the refund") { refund.isFinishing && ui.status() == ui.getString(OrderType.AfterSale.text) }
        // The server keeps status "55" and stores the reason as afterSaleDesc.
        assertEquals("55" to "数量不对", received.s("status") to received.s("afterSaleDesc"))

        val other = details(evaluated.s("orderId"))
        // On an evaluated order the return starts from btn1, and it too ends at status "55".
        other.click(R.id.btn1)
        confirm()
        val ret = next(other, OrderRefundUI::class.java)
        ret.type(R.id.etContent, "质量问题")
        ret.click(R.id.btnConfirm)
        await("the return") { ret.isFinishing && evaluated.s("status") == "55" }
    }
}
