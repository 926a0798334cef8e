/*
 * Tests the search flow from the home search button. The matching page shows history, suggestions
 * and a clear button. The goods results support sorting, filtering and paging, with the matching
 * store's card at row 0. The store results page through and open a store. search starts the result
 * screen directly with a keyword extra, and the text helper reads bound rows. Data is multiplied
 * with copyGoods or copy before searching so results span two pages. The search log is checked on
 * the server as well as on screen.
 */
package com.selnotro.b2b.browse

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.fragment.HomeHomeFm
import com.selnotro.b2b.ui.SearchMatchingUI
import com.selnotro.b2b.ui.SearchResultUI
import com.selnotro.b2b.view.SearchFilterView
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The search page (history, suggestions, clear), goods results (sort, filter, paging, store card), store results. */
class SearchTest : AppTestBase() {
    /**
     * Logs in only to get a session, finishes the home screen, then opens results for [keyword].
     */
    private fun search(keyword: String): SearchResultUI {
        login().finish()
        return start(SearchResultUI::class.java, Intent(app, SearchResultUI::class.java).putExtra("KEYWORD", keyword))
    }

    /**
     * Text of view [id] in the row at [position], or null when that row is not bound.
     */
    private fun RecyclerView.text(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun suggestionsOpenResultsWhichFillHistoryThatCanBeCleared() {
        val home = login()
        assertTrue(home.fm<HomeHomeFm>().findViewById<View>(R.id.btnSearch)!!.performClick())
        val matching = awaitNext(home, SearchMatchingUI::class.java)
        // With no search history the hint layout is shown.
        await("no history hint") { matching.findViewById<View>(R.id.hintLayout).visibility == View.VISIBLE }
        matching.type(R.id.etSearch, "耳机")
        val suggestions = matching.findViewById<RecyclerView>(R.id.resultRecycler)
        await("suggestions") { suggestions.visibility == View.VISIBLE && suggestions.adapter!!.itemCount == 1 }
        suggestions.clickRow(0)
        // Choosing a suggestion finishes the matching page and opens the result screen with the
        // suggestion as the keyword.
        assertTrue(matching.isFinishing)
        val result = next(matching, SearchResultUI::class.java)
        assertEquals("蓝牙耳机 无线运动款", result.findViewById<TextView>(R.id.tvKeyword).text.toString())
        // The search is stored in member M1's searchLog on the server.
        await("logged") { server.mall.member("M1")!!.getAsJsonArray("searchLog")?.size() == 1 }
        result.click(R.id.btnCancel)
        val again = next(result, SearchMatchingUI::class.java)
        val history = again.findViewById<RecyclerView>(R.id.historyRecycler)
        await("history") { again.findViewById<View>(R.id.historyLayout).visibility == View.VISIBLE }
        assertEquals("蓝牙耳机 无线运动款", history.text(0, R.id.tvTag))
        // Clearing deletes the log on the server as well, and the page falls back to the hint.
        again.click(R.id.btnDelete)
        await("history cleared") { again.findViewById<View>(R.id.hintLayout).visibility == View.VISIBLE }
        assertEquals(0, server.mall.member("M1")!!.getAsJsonArray("searchLog").size())
    }

    @Test
    fun goodsResultsSortFilterAndPageUnderTheMatchingStore() {
        server.copyGoods("G1006", 10)
        val ui = search("真丝")
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        val rows = pull.swipeRecyclerView
        await("results") { pull.count == 11 }
        // Row 0 of the goods results holds the matching store's card.
        assertEquals("江南丝绸坊", rows.text(0, R.id.tvName))
        ui.click(R.id.btnPrice)
        await("price high to low") { rows.text(1, R.id.tvTitle) == "真丝睡衣 两件套" }
        // The price button toggles direction. Rows 1 and 2 share a title in the low-to-high order
        // because copied goods keep the same title.
        ui.click(R.id.btnPrice)
        await("price low to high") { rows.text(1, R.id.tvTitle) == "真丝面料 批发" && rows.text(2, R.id.tvTitle) == "真丝面料 批发" }
        ui.click(R.id.btnSale)
        // Sorting by sales reloads from the first page.
        await("by sales") { pull.count == 11 }
        pull.scrollToEnd()
        await("page 2") { pull.count == 14 }
        pull.scrollToEnd()
        idle()
        // Row 13 is the last row after paging.
        assertEquals("真丝睡衣 两件套", rows.text(13, R.id.tvTitle))

        // This button opens the filter panel, whose category list has four rows.
        ui.click(R.id.btnNews)
        val filter = ui.findViewById<SearchFilterView>(R.id.filterLayout)
        val cates = filter.findViewById<RecyclerView>(R.id.filterRecycler)
        await("filter categories") { filter.visibility == View.VISIBLE && cates.adapter!!.itemCount == 4 }
        (1..3).first { cates.text(it, R.id.tvText) == "围巾" }.let { cates.clickRow(it) }
        filter.findViewById<EditText>(R.id.etMinPrice).setText("100")
        filter.findViewById<EditText>(R.id.etMaxPrice).setText("90")
        filter.findViewById<EditText>(R.id.etNumber).setText("1")
        // With these values the results shrink to two rows, the scarf being row 1.
        filter.findViewById<View>(R.id.btnFinish).performClick()
        await("filtered") { pull.count == 2 }
        assertEquals("真丝围巾 杭州丝绸", rows.text(1, R.id.tvTitle))
    }

    @Test
    fun storeResultsPageAndOpenTheStore() {
        // Ten copies of S2 make the store results span two pages: 10 rows, then 11.
        copy(server.mall.stores, "storeId", "S2", 10)
        val ui = search("丝绸")
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        val rows = pull.swipeRecyclerView
        // The goods tab loads first; switching tabs only after it shows rows keeps the two loads
        // apart.
        await("the goods found first") { pull.count > 0 }
        ui.click(R.id.btnStore)
        await("stores") { pull.count == 10 }
        assertEquals("江南丝绸坊", rows.text(0, R.id.tvName))
        // Each store row also shows goods of that store, read from tvName1.
        assertEquals("真丝面料 批发", rows.text(0, R.id.tvName1))
        pull.scrollToEnd()
        await("page 2") { pull.count == 11 }
        pull.scrollToEnd()
        idle()
        assertEquals("江南丝绸坊", rows.text(10, R.id.tvName))
        rows.scrollToPosition(0)
        idle()
        rows.clickRow(0)
        // Clicking a store row starts a screen with the store id in the "ID" extra.
        assertEquals("S2", shadowOf(ui).nextStartedActivity.getStringExtra("ID"))
        // under 90 S2 has one of its three goods: the row shows no other goods
        ui.click(R.id.btnNews)
        val filter = ui.findViewById<SearchFilterView>(R.id.filterLayout)
        await("filter") { filter.visibility == View.VISIBLE }
        filter.findViewById<EditText>(R.id.etMaxPrice).setText("90")
        filter.findViewById<View>(R.id.btnFinish).performClick()
        // The second goods slot of the row is empty after filtering.
        await("filtered stores") { pull.count == 10 && rows.text(0, R.id.tvName2) == "" }
        assertEquals(listOf("真丝面料 批发", ""), listOf(rows.text(0, R.id.tvName1), rows.text(0, R.id.tvName3)))
    }

    @Test
    fun anEmptySearchShowsTheEmptyMessageOnBothTabs() {
        // A keyword with no match leaves both the goods and the store lists empty, with the
        // message shown instead.
        val ui = search("没有这种货")
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        val message = ui.findViewById<TextView>(R.id.tvMessage)
        await("empty goods") { message.visibility == View.VISIBLE }
        assertEquals(0, pull.count)
        ui.click(R.id.btnStore)
        await("empty stores") { message.visibility == View.VISIBLE }
        assertEquals(0, pull.count)
    }
}
