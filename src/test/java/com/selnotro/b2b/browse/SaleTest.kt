/*
 * Covers the today's-sale and group-buying screens opened from buttons in the home list's header.
 * Both share one walk in pageGoods: wait for the banner and three first-level categories, pick a
 * category, and load a first page of 10. A load-more then fills the total, and a further scroll
 * must add nothing. Goods are multiplied with copyGoods so the chosen category spans two pages.
 * The last test checks that an expanded second-level list folds again when the first-level
 * category changes.
 */
package com.selnotro.b2b.browse

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.arr
import backend.obj
import com.base.library.adapter.BaseRecyclerAdapter
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.fragment.HomeHomeFm
import com.selnotro.b2b.ui.GroupBuyingUI
import com.selnotro.b2b.ui.TodaySaleUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Today's sale and group buying from the home header: banner, two category levels, goods paged by load-more. */
class SaleTest : AppTestBase() {
    /**
     * Waits for the home list to have rows so that the header buttons exist before clicking
     * [button].
     */
    private fun <T : Activity> open(button: Int, cls: Class<T>): T {
        val home = login()
        val fm = home.fm<HomeHomeFm>()
        await("home header") { fm.findViewById<PullRecyclerView>(R.id.pullView)!!.count > 0 }
        assertTrue(fm.findViewById<View>(button)!!.performClick())
        return awaitNext(home, cls)
    }

    /** Picks first-level category [first] and second-level [second], then pages through the goods of that category. */
    private fun pageGoods(ui: Activity, first: Int, second: Int, total: Int): List<String?> {
        await("banner") { ui.findViewById<RecyclerView>(R.id.cbLoopViewPager).adapter!!.itemCount > 0 }
        val cate1 = ui.findViewById<RecyclerView>(R.id.category1Recycler)
        // The fixture has three first-level categories.
        await("categories") { cate1.adapter!!.itemCount == 3 }
        cate1.clickRow(first)
        // A [second] of 0 leaves the second level at its default instead of clicking its row.
        if (second > 0) ui.findViewById<RecyclerView>(R.id.category2Recycler).clickRow(second)
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        // The list is checked visible as well as full, since an empty result may hide it.
        await("page 1") { pull.count == 10 && pull.visibility == View.VISIBLE }
        pull.scrollToEnd()
        await("page 2") { pull.count == total }
        assertEquals(View.VISIBLE, pull.visibility)
        // A further scroll past the last page must not add rows; distinct ids show that no page
        // was loaded twice.
        pull.scrollToEnd()
        idle()
        val goods = (pull.adapter as BaseRecyclerAdapter<Commodity>).getDatas()!!.map { it.goodsId }
        assertEquals(total, goods.distinct().size)
        return goods
    }

    @Test
    fun todaySaleListsSaleGoodsOfTheChosenCategoryPageByPage() {
        // Eleven copies of G1004 plus the original make 12 sale goods in category 1.
        server.copyGoods("G1004", 11)
        val goods = pageGoods(open(R.id.btnTodaySale, TodaySaleUI::class.java), 1, 0, 12)
        // Every listed item must be a sale item, with salesModel "3" on the server.
        assertTrue(goods.all { server.mall.goodsById(it)!!.get("salesModel").asString == "3" })
    }

    @Test
    fun groupBuyingListsGroupGoodsOfTheChosenCategoryPageByPage() {
        // Ten copies of G1003 plus the original make 11 group goods, listed under first-level row
        // 0 and second-level row 1.
        server.copyGoods("G1003", 10)
        val ui = open(R.id.btnGroupBuying, GroupBuyingUI::class.java)
        val goods = pageGoods(ui, 0, 1, 11)
        assertTrue(goods.all { it!!.startsWith("G1003") })
    }

    @Test
    fun anExpandedSecondLevelListFoldsForTheNextFirstLevelCategory() {
        // Eight extra children under the first category make 11 second-level rows, enough to fold
        // into 10 with a "more" row.
        repeat(8) { server.mall.categories[0].arr("children").add(obj("goodsCateId" to "C1$it-x", "name" to "数码$it")) }
        val ui = open(R.id.btnTodaySale, TodaySaleUI::class.java)
        val cate2 = ui.findViewById<RecyclerView>(R.id.category2Recycler)
        await("11 categories folded") { cate2.adapter!!.itemCount == 10 }
        cate2.clickRow(9) // more
        idle()
        // Expanding shows all 11 categories plus one extra row.
        assertEquals(12, cate2.adapter!!.itemCount)
        // Row 1 is the next first-level category; its list must start folded with its own first
        // child.
        ui.findViewById<RecyclerView>(R.id.category1Recycler).clickRow(1)
        idle()
        assertEquals("丝绸制品", cate2.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvClassify).text.toString())
    }
}
