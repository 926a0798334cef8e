package com.selnotro.b2b.order

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Mall
import backend.arr
import backend.obj
import backend.s
import com.google.gson.JsonObject
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.shihang.pulltorefresh.PullRecyclerView
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout
import com.yanzhenjie.recyclerview.swipe.SwipeMenuView
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the cart, order and pay tests. */
abstract class OrderTestBase : AppTestBase() {
    protected val me: JsonObject get() = server.mall.member("M1")!!

    /** Puts goods variants with quantities into the buyer's cart, as adding them on the product page does. */
    protected fun cart(vararg lines: Pair<String, Int>) = synchronized(server.mall) {
        lines.forEach { (item, qty) ->
            me.arr("cart").add(obj("cartsId" to server.mall.nextId("CA"), "itemsId" to item,
                "goodsId" to server.mall.goodsOfItem(item).s("goodsId"), "quantity" to qty))
        }
    }

    /** An unpaid order of the buyer's (one a store) under one payment, as checking out creates it. */
    protected fun order(vararg lines: Pair<String, Int>): JsonObject = synchronized(server.mall) {
        server.mall.createOrders(me, lines.map { Mall.Line(server.mall.goodsOfItem(it.first), it.first, it.second) }, null)
    }

    protected fun orderOf(pay: JsonObject) = server.mall.orderList(pay)[0]

    /** The buyer's order in [status] from the seed. */
    protected fun seeded(status: String) = server.mall.orders.first { it.s("memberId") == "M1" && it.s("status") == status }

    /** The item view of the list's row at [position], laid out. */
    protected fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Swipes the row open and taps its first right-side menu item. */
    protected fun RecyclerView.swipeDelete(position: Int) {
        (row(position) as SwipeMenuLayout).apply { smoothOpenRightMenu(0); computeScroll() }
        row(position).findViewById<SwipeMenuView>(R.id.swipe_right).getChildAt(0).performClick()
        idle()
    }

    protected fun View.click(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    protected fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun Activity.list(id: Int = R.id.recyclerView): RecyclerView = findViewById(id)

    protected fun Activity.pull(): RecyclerView = findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView

    /** Rows of the pull list's own adapter (without its footers). */
    protected fun Activity.pullCount() = findViewById<PullRecyclerView>(R.id.pullView).adapter?.itemCount ?: 0

    protected val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    /** Taps the confirm button of the latest message dialog. */
    protected fun confirm() {
        dialog.findViewById<View>(com.base.library.R.id.btnConfirm).performClick()
        idle()
    }

    /** A view under [root] showing [text]. */
    protected fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
