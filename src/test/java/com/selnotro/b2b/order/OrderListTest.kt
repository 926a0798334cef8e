/*
 * Tests the order list for buyer and seller. The buyer test creates 11 unpaid orders and checks
 * paging at 10 and then 13 rows. It then cancels, receives and deletes rows, finding each row by
 * order id and checking both the row's hint text and the server record. The seller test checks
 * that the seller sees the buyer's order of its store with the action buttons hidden. The rowOf
 * helper maps an order id to an adapter position before laying out that row.
 */
package com.selnotro.b2b.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.OrderListAdapter
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.OrderListUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

/** My orders by status, buyer or seller, paged; cancel, confirm receipt, delete. */
class OrderListTest : OrderTestBase() {
    private fun open(type: OrderType, who: PersonalType) = start(OrderListUI::class.java,
        Intent(app, OrderListUI::class.java).putExtra("TYPE", type).putExtra("BEAN", who))

    private fun OrderListUI.rowOf(orderId: String?): View {
        val adapter = findViewById<PullRecyclerView>(R.id.pullView).adapter as OrderListAdapter
        // Scans adapter positions for the matching order id, then lays out that row; first throws
        // if no row matches.
        return pull().row((0 until adapter.itemCount).first { adapter.getItem(it)?.orderList?.orderId == orderId })
    }

    /** Scrolls a list of a phone's height to its end, as the user does to load the next page. */
    private fun RecyclerView.scrollToEnd() {
        // A 300px viewport makes the list shorter than its content, so the huge scroll reaches the
        // end and triggers the next page.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 300)
        scrollBy(0, 1000000)
        idle()
    }

    @Test
    fun buyerPagesAllOrdersAndCancelsReceivesAndDeletes() {
        login()
        val unpaid = (1..11).map { orderOf(order("I2001" to 1)) }
        val ui = open(OrderType.ALL, PersonalType.Buyer)
        // A page holds 10 rows; the 13 after paging means two rows beyond the 11 created here come
        // from the seed.
        await("page 1") { ui.pullCount() == 10 }
        ui.pull().scrollToEnd()
        await("page 2") { ui.pullCount() == 13 }

        ui.rowOf(unpaid.last().s("orderId")).click(R.id.btn2)
        confirm()
        // The cancelled row stays in the list, and its hint switches to the Cancel text.
        await("the cancel") { ui.rowOf(unpaid.last().s("orderId")).text(R.id.tvHint) == ui.getString(OrderType.Cancel.text) }
        assertEquals("60", unpaid.last().s("status"))

        val received = seeded("30")
        ui.rowOf(received.s("orderId")).click(R.id.btn1)
        confirm()
        await("the receipt") { ui.rowOf(received.s("orderId")).text(R.id.tvHint) == ui.getString(OrderType.UnEvaluate.text) }
        assertEquals("40", received.s("status"))

        ui.rowOf(received.s("orderId")).click(R.id.btn2)
        confirm()
        // Deleting removes the row, so 13 becomes 12, while the server keeps the order and sets
        // deleted to true.
        await("the delete") { ui.pullCount() == 12 }
        assertEquals(true, received.get("deleted").asBoolean)
    }

    @Test
    fun sellerSeesTheBuyersOrdersOfItsStoreWithoutActions() {
        login(SELLER, "seller123")
        val ui = open(OrderType.UnReceive, PersonalType.Seller)
        await("the store's orders") { ui.pullCount() == 1 }
        val row = ui.pull().row(0)
        assertEquals("张采购", row.text(R.id.tvStoreName))
        // The seller's row hides its whole button layout.
        assertEquals(View.GONE, row.findViewById<View>(R.id.btnLayout).visibility)
    }
}
