/*
 * Exercises the promotion tab of the home screen and the promotion centre it opens. The tab has a
 * grid of first-level promotion categories above a paged list of promoted stores. The centre lists
 * stores for a chosen category and has two category levels. The second level folds long lists
 * behind a "more" row. Stores are multiplied with copy before the screens load so paging has
 * several pages. Subscribing and cancelling is checked both on the row's button text and in the
 * server's collections.
 */
package com.selnotro.b2b.browse

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import backend.arr
import backend.obj
import backend.objs
import com.base.library.adapter.BaseRecyclerAdapter
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Store
import com.selnotro.b2b.fragment.HomeGeneralizeFm
import com.selnotro.b2b.ui.GeneralizeCenterUI
import com.selnotro.b2b.ui.HomeUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The promotion tab (category grid, promoted stores paged), the promotion centre by category, subscribing a store. */
class GeneralizeTest : AppTestBase() {
    /**
     * Logs in, switches to the promotion tab and returns the home screen with the tab's pull list.
     */
    private fun promotionTab(): Pair<HomeUI, PullRecyclerView> {
        val home = login()
        home.click(R.id.tabGeneralize)
        return home to home.fm<HomeGeneralizeFm>().findViewById(R.id.pullView)!!
    }

    @Test
    fun promotionTabPagesStoresAndCentreListsStoresOfACategory() {
        // Ten copies of S1 bring the store total to 13, so the first page holds 10 and the second
        // the remaining 3.
        copy(server.mall.stores, "storeId", "S1", 10)
        val (home, pull) = promotionTab()
        await("promoted stores") { pull.count == 10 }
        val grid = home.fm<HomeGeneralizeFm>().findViewById<RecyclerView>(R.id.recyclerView)!!
        pull.scrollToEnd()
        await("page 2") { pull.count == 13 }
        // The grid shows one cell per first-level promotion category; the fixture has two.
        assertEquals(2, grid.adapter!!.itemCount)
        grid.clickRow(1)
        val centre = awaitNext(home, GeneralizeCenterUI::class.java)
        val list = centre.findViewById<PullRecyclerView>(R.id.pullView)
        await("stores of 广州电子展") { list.count == 1 }
        assertEquals("广州电子展展务中心", (list.adapter as BaseRecyclerAdapter<Store>).getDatas()!![0].storeName)
        // a centre whose first category has no subcategories lists nothing, and its loading dialog closes
        val leaf = start(GeneralizeCenterUI::class.java, Intent(app, GeneralizeCenterUI::class.java).putExtra("ID", "P21").putExtra("TITLE", "电子展"))
        await("its categories") { leaf.findViewById<RecyclerView>(R.id.category1Recycler).adapter!!.itemCount == 1 }
        // The loading dialog must be closed even though the store query had nothing to run on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun subscribeAPromotedStoreAndCancelIt() {
        val (_, pull) = promotionTab()
        await("promoted stores") { pull.count == 3 }
        val rows = pull.swipeRecyclerView
        // Store rows sit one adapter position below their index, since position 0 is taken by
        // another row. Scrolling and idling make sure the holder is bound before it is read.
        fun button(storeRow: Int): TextView {
            rows.scrollToPosition(storeRow + 1)
            idle()
            return rows.findViewHolderForAdapterPosition(storeRow + 1)!!.itemView.findViewById(R.id.btnSubscribe)
        }
        // Subscriptions are stored as collections of type "3" for the member M1.
        fun subscribed(store: String) = server.mall.isCollected(server.mall.member("M1"), "3", store)
        // In the fixture S1 starts unsubscribed and S2 subscribed, so the two clicks test both
        // directions.
        assertEquals("订阅", button(0).text.toString())
        assertEquals("已订阅", button(1).text.toString())
        button(0).performClick()
        await("subscribed") { button(0).text.toString() == "已订阅" }
        assertTrue(subscribed("S1"))
        button(1).performClick()
        await("cancelled") { button(1).text.toString() == "订阅" }
        assertTrue(!subscribed("S2"))
    }

    @Test
    fun anExpandedSecondLevelListFoldsForTheNextFirstLevelCategory() {
        val p2 = server.mall.promotionCategories[1]
        // Ten extra children under P2's first child give 11 second-level categories, enough to
        // fold.
        repeat(10) { p2.objs("children")[0].arr("children").add(obj("promotionCateId" to "P21$it-x", "name" to "电子展$it")) }
        // A second child P22 is added to P2, so the centre's first level has two rows and row 1
        // leads to 丝绸展.
        p2.arr("children").add(obj("promotionCateId" to "P22", "name" to "纺织展", "children" to listOf(obj("promotionCateId" to "P221", "name" to "丝绸展"))))
        val home = promotionTab().first
        await("first-level categories") { home.fm<HomeGeneralizeFm>().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount == 2 }
        val grid = home.fm<HomeGeneralizeFm>().findViewById<RecyclerView>(R.id.recyclerView)!!
        grid.clickRow(1)
        val centre = awaitNext(home, GeneralizeCenterUI::class.java)
        val cate2 = centre.findViewById<RecyclerView>(R.id.category2Recycler)
        // The folded list shows 10 rows: 9 categories and a "more" row at position 9.
        await("11 categories folded") { cate2.adapter!!.itemCount == 10 && cate2.findViewHolderForAdapterPosition(9) != null }
        cate2.clickRow(9) // more
        idle()
        // After expanding, 12 rows remain: all 11 categories plus one extra row.
        assertEquals(12, cate2.adapter!!.itemCount)
        centre.findViewById<RecyclerView>(R.id.category1Recycler).clickRow(1)
        idle()
        // Switching to the next first-level category shows its own children starting at row 0.
        assertEquals("丝绸展", cate2.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvClassify).text.toString())
    }
}
