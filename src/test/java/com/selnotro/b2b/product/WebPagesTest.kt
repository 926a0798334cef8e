package com.selnotro.b2b.product

import android.content.Intent
import android.view.View
import android.webkit.WebView
import backend.s
import com.base.library.adapter.BaseRecyclerAdapter
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.BrochureUI
import com.selnotro.b2b.ui.WebUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** C16 brochures; C17 the web page a brochure opens. */
class WebPagesTest : AppTestBase() {
    private fun WebUI.loaded() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

    /** The page the app names, as the backend stand-in serves it. */
    private fun page(url: String) = URL(server.url + url.substringAfter("mall.example")).readText()

    @Test
    fun storeBrochureOpensAndBecomesMineWhichCanBeDeleted() {
        val home = login()
        val store = start(BrochureUI::class.java, Intent(home, BrochureUI::class.java).putExtra("ID", "S1"))
        val list = store.findViewById<PullRecyclerView>(R.id.pullView)
        await("the store's brochures") { list.swipeRecyclerView.findViewById<View>(R.id.ivIcon) != null }
        tap(list, "2024耳机产品画册")
        val web = next(store, WebUI::class.java)
        assertTrue(page(web.loaded()).contains("<h1>2024耳机产品画册</h1>"))
        val mine = start(BrochureUI::class.java)
        val mineList = mine.findViewById<PullRecyclerView>(R.id.pullView)
        await("my brochures") { (mineList.adapter as BaseRecyclerAdapter<*>).itemCount == 1 }
        assertTrue(mineList.swipeRecyclerView.getChildAt(0).performLongClick())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick())
        await("deleted") { (mineList.adapter as BaseRecyclerAdapter<*>).itemCount == 0 }
        assertTrue(server.mall.collections.none { it.s("type") == "4" })
    }
}
