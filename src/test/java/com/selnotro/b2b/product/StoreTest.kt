/*
 * Tests the store screen against the fake mall. It covers the header, home slots, goods tab
 * sorting, the company call and the VR tab, then collecting, subscribing, sharing and chat. It
 * also covers category browsing, in-store search with sort tabs, and a show user's booth store
 * with a paged history tab. openStore logs in, starts the store and waits for the info block,
 * which shows once the store has loaded. The names helper reads commodity names from a pull list's
 * adapter data in order, so tests can compare whole lists.
 */
package com.selnotro.b2b.product

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import backend.s
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.view.HomeTabGroup
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.browse.copyGoods
import com.selnotro.b2b.browse.fm
import com.selnotro.b2b.browse.scrollToEnd
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.fragment.HomeBoothStoreFm
import com.selnotro.b2b.fragment.HomeMineFm
import com.selnotro.b2b.fragment.StoreCommodityFm
import com.selnotro.b2b.fragment.StoreHistoryCommodityFm
import com.selnotro.b2b.fragment.StoreHomeFm
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.StoreSearchResultUI
import com.selnotro.b2b.ui.StoreSearchUI
import com.selnotro.b2b.ui.VRPlayerUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The goods names a pull list shows. */
fun PullRecyclerView.names() = (adapter as BaseRecyclerAdapter<*>).datas.orEmpty().map { (it as Commodity).name }

/** A store's screen, its tabs, its actions, categories and in-store search. */
class StoreTest : AppTestBase() {
    private fun openStore(id: String): StoreDetailsUI {
        val home = login()
        StoreDetailsUI.start(home, id)
        val ui = next(home, StoreDetailsUI::class.java)
        // The info block turns visible only after the store loads.
        await("the store") { ui.findViewById<View>(R.id.layoutStoreInfo).visibility == View.VISIBLE }
        return ui
    }

    private fun StoreDetailsUI.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storeShowsHeaderHomeGoodsCompanyAndVrTabs() {
        val ui = openStore("S1")
        assertEquals("华南电子批发商行", ui.text(R.id.tvStoreName))
        val home = ui.fm<StoreHomeFm>()
        // The home slots count as filled once the first slot shows the store's first goods name.
        await("the home slots") { home.findViewById<TextView>(R.id.tvName).text.toString() == "蓝牙耳机 无线运动款" }
        // the template has more slots than the store has goods: those show no price
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        home.layout(0, 0, 1080, 8000) // tall enough for every slot
        val prices = views(home).filterIsInstance<TextView>().filter { it.id in listOf(R.id.tvPrice, R.id.tvPrice2, R.id.tvPrice3) }
            .map { it.text.toString() }.take(16).toList() // the template's 16 slots come first
        // 13 of the first 16 price views are empty, so 3 slots show a price, one for each of the
        // store's 3 goods.
        assertEquals(prices.toString(), 13, prices.count { it.isEmpty() })
        // its goods open the store again: a second store screen that settles
        assertTrue(home.findViewById<View>(R.id.btnCommodity1).performClick())
        val product = next(ui, CommodityDetailsUI::class.java)
        await("the product") { product.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        // From the product, btnStore opens a second store screen on top.
        product.click(R.id.btnStore)
        val again = next(product, StoreDetailsUI::class.java)
        await("the store again") { again.findViewById<View>(R.id.layoutStoreInfo).visibility == View.VISIBLE }
        assertEquals("华南电子批发商行", again.text(R.id.tvStoreName))
        // Back on the first store screen, the goods tab must list 3 goods.
        ui.click(R.id.btnTabCommodity)
        val goods = ui.fm<StoreCommodityFm>()
        val list = goods.findViewById<PullRecyclerView>(R.id.pullView)
        await("the goods") { list.names().size == 3 }
        // btnPrice sorts the list, and the expected order is watch, power bank, then earphones.
        assertTrue(goods.findViewById<View>(R.id.btnPrice).performClick())
        await("by price") { list.names() == listOf("智能手表 心率血氧版", "移动电源 20000毫安", "蓝牙耳机 无线运动款") }
        ui.click(R.id.btnTabCompany)
        assertTrue(ui.findViewById<View>(R.id.btnCall).performClick())
        // The company tab's call button starts a chat with the store's IM account.
        assertEquals("im13800000002", shadowOf(ui).nextStartedActivity.getStringExtra("account"))
        ui.click(R.id.btnTabVr)
        val vr = next(ui, VRPlayerUI::class.java)
        // The VR tab opens VRPlayerUI, which loads vr.html with the store id.
        assertTrue(shadowOf(vr.findViewById<WebView>(R.id.webView)).lastLoadedUrl.endsWith("vr.html?storeId=S1"))
    }

    @Test
    fun collectSubscribeShareAndChatWithAStore() {
        val ui = openStore("S1")
        val me = server.mall.member("M1")
        ui.click(R.id.btnCollect)
        await("collected") { ui.text(R.id.btnCollect) == ui.getString(R.string.collected) }
        assertTrue(server.mall.isCollected(me, "2", "S1"))
        // After the collect, the fans line reads 1.
        assertEquals(ui.getString(R.string.mall_ui_store_details_fans, "1"), ui.text(R.id.tvFans))
        ui.click(R.id.btnSubscribe)
        await("subscribed") { ui.text(R.id.btnSubscribe) == ui.getString(R.string.subscribed) }
        // The server records a subscribe under kind "3" against the store, and a collect under
        // kind "2".
        assertTrue(server.mall.isCollected(me, "3", "S1"))
        ui.click(R.id.btnShare)
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "QQ")
        // The QQ share is logged with the store id.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").any { it.msg.contains("QQ") && it.msg.contains("storeId=S1") })
        ui.click(R.id.btnService)
        assertEquals("im13800000002", shadowOf(ui).nextStartedActivity.getStringExtra("account"))
    }

    @Test
    fun categoriesAndInStoreSearchWithSortTabs() {
        val ui = openStore("S1")
        ui.click(R.id.btnCategory)
        val search = next(ui, StoreSearchUI::class.java)
        // Categories load asynchronously; the test taps the top-level one, runs pending tasks so
        // its children show, then taps a child, which opens the results.
        await("the categories") { views(search.window.decorView).any { it is TextView && it.text.toString() == "电子数码" } }
        tap(search.window.decorView, "电子数码")
        idle()
        tap(search.window.decorView, "影音设备")
        val result = next(search, StoreSearchResultUI::class.java)
        val list = result.findViewById<PullRecyclerView>(R.id.pullView)
        await("the category's goods") { list.names() == listOf("蓝牙耳机 无线运动款", "移动电源 20000毫安") }
        // News, then synthesize, then news again must end in newest-first order, the reverse of
        // the category listing.
        result.click(R.id.btnNews)
        result.click(R.id.btnSynthesize)
        result.click(R.id.btnNews)
        await("newest first") { list.names() == listOf("移动电源 20000毫安", "蓝牙耳机 无线运动款") }
        // A keyword with no match empties the list and shows the message view.
        result.type(R.id.etSearch, "不存在")
        result.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await("no goods") { list.names().isEmpty() && result.findViewById<View>(R.id.tvMessage).isShown }
        // A search from the first search screen opens a separate result screen.
        search.type(R.id.etSearch, "手表")
        search.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val found = next(search, StoreSearchResultUI::class.java)
        await("the keyword's goods") { found.findViewById<PullRecyclerView>(R.id.pullView).names() == listOf("智能手表 心率血氧版") }
    }

    @Test
    fun showUserSeesItsBoothStoreWithAPagedHistoryTab() {
        // Copies G1007 12 times so the booth store has enough goods for two history pages.
        server.copyGoods("G1007", 12)
        // Each goods of store S3 gets a view record, which the history tab lists.
        server.mall.goods.filter { it.s("storeId") == "S3" }.forEach { server.mall.views.add(it.s("goodsId")!! to "2024-05-02 10:00:00") }
        val home = login(SHOW, "show123")
        // The home tab group's child at index 4 opens the mine fragment.
        assertTrue(views(home.window.decorView).filterIsInstance<HomeTabGroup>().first().getChildAt(4).performClick())
        val switch = home.fm<HomeMineFm>().findViewById<View>(R.id.btnIdentitySwitch)
        // Each check taps the switch until the identity is Show; a handled click returns true, so
        // the await keeps polling, while an unhandled click ends it.
        await("the show identity") { MyApplication.currentPersonalType == PersonalType.Show || !switch.performClick() }
        await("the store tab") { home.findViewById<View>(R.id.tabStore).isShown }
        home.click(R.id.tabStore)
        val fm = home.supportFragmentManager.fragments.filterIsInstance<HomeBoothStoreFm>().first()
        await("the booth store") { fm.view!!.findViewById<TextView>(R.id.tvStoreName).text.toString() == "广州电子展展务中心" }
        assertTrue(fm.view!!.findViewById<View>(R.id.btnTabHistory).performClick())
        val history = fm.childFragmentManager.fragments.filterIsInstance<StoreHistoryCommodityFm>().first().view!!.findViewById<PullRecyclerView>(R.id.pullView)
        // The first history page holds 10 goods.
        await("the first page") { history.names().size == 10 }
        history.scrollToEnd()
        // Scrolling to the end loads the second page, giving 14 in all.
        await("the second page") { history.names().size == 14 }
        // 14 distinct goods ids: the second page repeats none from the first.
        assertEquals(14, (history.adapter as BaseRecyclerAdapter<*>).datas.orEmpty().map { (it as Commodity).goodsId }.toSet().size)
    }
}
