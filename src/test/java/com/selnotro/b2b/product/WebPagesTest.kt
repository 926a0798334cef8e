/*
 * Drives the brochure, home-banner and subscribed-article screens from a logged-in start, then
 * checks that the web screen loaded a URL whose page, fetched again from the test server, carries
 * the expected heading. The brochure test also follows the server's collection records. Opening a
 * store's brochure adds a record of type "4", and deleting that brochure from the user's own list
 * removes the record again.
 */
package com.selnotro.b2b.product

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import backend.s
import com.base.library.adapter.BaseRecyclerAdapter
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.browse.fm
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.fragment.HomeHomeFm
import com.selnotro.b2b.ui.BrochureUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.SubscribeArticleListUI
import com.selnotro.b2b.ui.WebUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Brochures; the web pages that a brochure, a banner and an article open. */
class WebPagesTest : AppTestBase() {
    /**
     * Returns the URL that Robolectric's WebView shadow recorded as last loaded. No page is
     * rendered, so page() fetches the content on its own.
     */
    private fun WebUI.loaded() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** The page the app names, as the backend stand-in serves it. */
    private fun page(url: String) = URL(server.url + url.substringAfter("mall.example")).readText()

    @Test
    fun storeBrochureOpensAndBecomesMineWhichCanBeDeleted() {
        val home = login()
        val store = start(BrochureUI::class.java, Intent(home, BrochureUI::class.java).putExtra("ID", "S1"))
        val list = store.findViewById<PullRecyclerView>(R.id.pullView)
        // A bound row's icon view is the sign that the store's list has arrived.
        await("the store's brochures") { list.swipeRecyclerView.findViewById<View>(R.id.ivIcon) != null }
        tap(list, "2024耳机产品画册")
        val web = next(store, WebUI::class.java)
        assertTrue(page(web.loaded()).contains("<h1>2024耳机产品画册</h1>"))
        // the read is reported while the page opens; my list is asked for once it is in
        await("the read report") { server.mall.collections.any { it.s("type") == "4" } }
        val mine = start(BrochureUI::class.java)
        val mineList = mine.findViewById<PullRecyclerView>(R.id.pullView)
        // The count comes from the adapter rather than from laid-out children, so no layout pass
        // is needed before it matches.
        await("my brochures") { (mineList.adapter as BaseRecyclerAdapter<*>).itemCount == 1 }
        // A long press asks for confirmation. The delete only happens once the dialog's confirm
        // button is clicked.
        assertTrue(mineList.swipeRecyclerView.getChildAt(0).performLongClick())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick())
        await("deleted") { (mineList.adapter as BaseRecyclerAdapter<*>).itemCount == 0 }
        // Removing the list entry also removes the server's type "4" record.
        assertTrue(server.mall.collections.none { it.s("type") == "4" })
    }

    @Test
    fun homeBannersOpenTheirWebPageOrTheLinkedStore() {
        val home = login()
        val fm = home.fm<HomeHomeFm>()
        // The looped pager reports 3000 items only once the banners have loaded, so that count is
        // what the wait looks for.
        await("the banners") { fm.findViewById<RecyclerView>(R.id.cbLoopViewPager).adapter!!.itemCount == 3000 }
        val pager = fm.findViewById<RecyclerView>(R.id.cbLoopViewPager)
        // the banner starts mid-way in its looped pages: 1500 is the first banner
        fun tapBanner(position: Int) {
            pager.scrollToPosition(position)
            // The click is made inside await so it is retried until the scrolled-to holder is
            // bound and its banner view takes the click.
            await("banner $position") { pager.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivBanner).performClick() }
        }
        // Position 1501 is the second banner, which opens a web page. Position 1502, the third,
        // links to a store instead.
        tapBanner(1501)
        val web = next(home, WebUI::class.java)
        assertTrue(page(web.loaded()).contains("<h1>电子展招展中</h1>"))
        tapBanner(1502)
        val store = next(home, StoreDetailsUI::class.java)
        // Waiting on the store name ensures the store's details have loaded, not just that the
        // screen opened.
        await("the linked store") { store.findViewById<TextView>(R.id.tvStoreName).text.toString() == "江南丝绸坊" }
    }

    @Test
    fun subscribedArticleOpensItsWebPage() {
        login()
        val ui = start(SubscribeArticleListUI::class.java, Intent(app, SubscribeArticleListUI::class.java)
                .putExtra("ID", "S2").putExtra("TITLE", "江南丝绸").putExtra("TYPE", MessageType.Subscribe))
        // Clicking inside await repeats until the first article's image view exists and takes the
        // click.
        await("the day's first article") { ui.findViewById<View>(R.id.ivGoods).performClick() }
        val web = next(ui, WebUI::class.java)
        assertTrue(page(web.loaded()).contains("<h1>如何辨别真丝</h1>"))
    }
}
