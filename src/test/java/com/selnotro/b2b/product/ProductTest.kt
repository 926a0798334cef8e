/*
 * Tests the product details screen against the fake mall. It covers the details, comments and HTML
 * tabs, the parameters dialog, coupons, and the attribute picker for cart and buy now. It also
 * covers ticket and booth purchases through a seat map page, collecting, sharing and chatting. The
 * top-level views and tap helpers walk the view tree, which lets tests reach text inside dialogs
 * and fragments. openGoods logs in, starts the screen and waits for the bottom bar, which shows
 * once goods and store have loaded. Orders made by buy now are read back from the server through
 * orders.
 */
package com.selnotro.b2b.product

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import backend.arr
import backend.jv
import backend.obj
import backend.objs
import backend.s
import backend.strings
import com.lanbetec.library.ui.PreviewUI
import com.netease.im.attachment.CommodityAttachment
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.fragment.CommodityDetailsFm
import com.selnotro.b2b.fragment.CommodityEvaluateFm
import com.selnotro.b2b.ui.BoothSelectUI
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.OrderConfirmUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Every view under [v] (itself first). */
fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

/** Clicks the shown text view reading [text] under [root], or its nearest clickable parent. */
fun tap(root: View, text: String) {
    // Only a shown TextView counts, so text that is present but hidden is skipped.
    val v = views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }
    // Climbs from the text view through its parents to the first one with a click listener; a null
    // v gives an empty sequence, and the assert then fails with the message.
    val target = generateSequence<View>(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
    assertTrue("no \"$text\" shown", target?.performClick() == true)
}

/** The product screen. */
class ProductTest : AppTestBase() {
    /**
     * Logs in on every call and starts the goods from the home screen that login returns.
     */
    private fun openGoods(id: String): CommodityDetailsUI {
        val home = login()
        CommodityDetailsUI.start(home, id)
        val ui = next(home, CommodityDetailsUI::class.java)
        // The bottom bar turns visible only after loading, so later clicks hit a filled screen.
        await("the goods and its store") { ui.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        return ui
    }

    private fun CommodityDetailsUI.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CommodityDetailsUI.dialogAfter(id: Int): Dialog {
        click(id)
        // Takes the latest dialog right after the click, then runs pending tasks so its content is
        // filled.
        return ShadowDialog.getLatestDialog().also { idle() }
    }

    private fun Dialog.tap(text: String) = tap(window!!.decorView, text).also { idle() }

    /**
     * Keeps M1's orders that have no saved field; the buy tests expect exactly one such order.
     */
    private val orders get() = server.mall.orders.filter { it.s("memberId") == "M1" && it.s("saved") == null }

    @Test
    fun detailsShowGoodsStoreFirstCommentHtmlAndCountdown() {
        val ui = openGoods("G1001")
        assertEquals("蓝牙耳机 无线运动款", ui.text(R.id.tvTitle))
        assertEquals("华南电子批发商行", ui.text(R.id.tvStoreName))
        // Only the end of the text is checked, so any prefix before the first comment's text
        // passes.
        assertTrue(ui.text(R.id.tvEvaluate).endsWith("音质不错，批发价实惠。"))
        ui.click(R.id.btnDetails)
        val fm = ui.supportFragmentManager.fragments.filterIsInstance<CommodityDetailsFm>().first()
        // The details tab loads HTML through loadDataWithBaseURL, and the data and encoding are
        // checked as they were passed.
        val load = shadowOf(fm.view!!.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals("<p>蓝牙5.3，续航30小时，IPX5防水。</p>", load.data)
        assertEquals("utf-8", load.encoding)
        val group = openGoods("G1003")
        // G1003's screen fills the countdown hour field.
        assertTrue(group.text(R.id.tvHour).isNotEmpty())
    }

    @Test
    fun evaluationsTabListsCommentsAndOpensPictures() {
        val ui = openGoods("G1001")
        ui.click(R.id.btnEvaluate)
        val fm = ui.supportFragmentManager.fragments.filterIsInstance<CommodityEvaluateFm>().first()
        val list = fm.view!!.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // Comments load asynchronously, so the test waits for a row showing the expected text.
        await("the comments") { views(list).any { it.id == R.id.tvEvaluate && (it as TextView).text.toString() == "音质不错，批发价实惠。" } }
        val pictures = views(list).first { it.id == R.id.recyclerView } as RecyclerView
        // Clicking the first thumbnail in the comment's picture grid opens the preview screen.
        assertTrue(pictures.getChildAt(0).performClick())
        next(ui, PreviewUI::class.java)
    }

    @Test
    fun parametersDialogListsProperties() {
        val ui = openGoods("G1001")
        val dialog = ui.dialogAfter(R.id.btnProductParams)
        assertTrue(views(dialog.window!!.decorView).filterIsInstance<TextView>().any { it.text.toString() == "30小时" })
    }

    @Test
    fun takeAStoreCouponOnce() {
        val ui = openGoods("G1001")
        // the first store coupon's row in the coupon dialog, once it shows
        fun storeCoupon() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { views(it.window!!.decorView).toList() }
            .firstOrNull { it.id == R.id.tvInDate }?.let { v -> generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView } }
        ui.click(R.id.btnDiscountCoupon)
        await("the coupons") { storeCoupon() != null }
        // Resets the toasts so the toast awaited next must come from this take.
        ShadowToast.reset()
        assertTrue(storeCoupon()!!.performClick())
        // taken, and the app has heard so (its toast), as a user sees before tapping again
        await("the coupon taken") { server.mall.member("M1")!!.get("coupons")?.toString()?.contains("CP2") == true && ShadowToast.getLatestToast() != null }
        // Tapping the same coupon a second time must be refused with the already-taken toast.
        ui.click(R.id.btnDiscountCoupon)
        assertTrue(storeCoupon()!!.performClick())
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "您已领取过该优惠券" }
    }

    @Test
    fun addToCartWithChosenAttributes() {
        val ui = openGoods("G1001")
        val dialog = ui.dialogAfter(R.id.btnAddShopCar)
        dialog.tap("黑色")
        dialog.tap("降噪版")
        // One plus tap from the starting quantity gives the 2 checked on the cart line, for
        // variant I1002.
        assertTrue(dialog.findViewById<View>(R.id.btnPlus).performClick())
        assertTrue(dialog.findViewById<View>(R.id.btnFinish).performClick())
        await("the cart line") { server.mall.member("M1")!!.strings("cart").isNotEmpty() }
        val line = server.mall.member("M1")!!.get("cart").asJsonArray[0].asJsonObject
        assertEquals("I1002", line.s("itemsId"))
        assertEquals("2", line.s("quantity"))
    }

    @Test
    fun attributeValuesMatchWholeIds() {
        // 白色's id "20" is a part of 标准版's "201" and 降噪版's "202"
        val g = server.mall.goodsById("G1001")!!
        // Sets 白色's value id to 20, so a match on parts of ids would also hit 201 and 202.
        g.objs("attributes")[0].arr("values")[1].asJsonArray.set(0, JsonPrimitive("20"))
        // Item index 2 becomes the 20 plus 201 variant, I1003 as the cart line shows; 降噪版 must
        // then be disabled after 白色, so 202 must not count as matching 20.
        g.objs("items")[2].addProperty("attributeIds", "20,201")
        val dialog = openGoods("G1001").dialogAfter(R.id.btnAddShopCar)
        dialog.tap("白色")
        assertFalse(views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == "降噪版" }.isEnabled)
        dialog.tap("标准版")
        assertTrue(dialog.findViewById<View>(R.id.btnFinish).performClick())
        await("the cart line") { server.mall.member("M1")!!.strings("cart").isNotEmpty() }
        assertEquals("I1003", server.mall.member("M1")!!.get("cart").asJsonArray[0].asJsonObject.s("itemsId"))
    }

    @Test
    fun eachOfManyAttributeGroupsKeepsItsOwnChoice() {
        val g = server.mall.goodsById("G1002")!!
        // JsonObject.add replaces the goods' attributes with seven groups A1 to A7, each with one
        // value whose id is 11, 21, up to 71.
        g.add("attributes", jv((1..7).map { obj("attributeId" to "A$it", "attributeName" to "规格$it", "values" to listOf(listOf("${it}1", "选项$it"))) }))
        // Replaces the items with one item whose attributeIds join all seven ids,
        // "11,21,31,41,51,61,71", with stock 800.
        g.add("items", jv(listOf(obj("itemsId" to "I2001", "attributeIds" to (1..7).joinToString(",") { "${it}1" }, "stockQuantity" to 800))))
        val dialog = openGoods("G1002").dialogAfter(R.id.btnAddShopCar)
        val groups = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        (1..7).forEach { groups.scrollToPosition(it - 1); idle(); dialog.tap("选项$it") } // rows scrolled off come back for later groups
        assertTrue(dialog.findViewById<View>(R.id.btnFinish).performClick())
        await("the cart line") { server.mall.member("M1")!!.strings("cart").isNotEmpty() }
    }

    @Test
    fun buyNowOpensTheOrderConfirmation() {
        val ui = openGoods("G1004")
        val dialog = ui.dialogAfter(R.id.btnBuyNow)
        dialog.tap("牡丹")
        assertTrue(dialog.findViewById<View>(R.id.btnFinish).performClick())
        val confirm = awaitNext(ui, OrderConfirmUI::class.java)
        // Buy now hands TYPE "3" to the confirm screen, and the server holds one new order for
        // I4002.
        assertEquals("3", confirm.intent.getStringExtra("TYPE"))
        assertEquals("I4002", orders.single().objs("goods")[0].s("itemsId"))
    }

    @Test
    fun buyATicket() {
        val ui = openGoods("G1007")
        // The ticket goods hides add-to-cart, and buy now goes to the confirm screen without a
        // dialog step in the test.
        assertEquals(View.GONE, ui.findViewById<View>(R.id.btnAddShopCar).visibility)
        ui.click(R.id.btnBuyNow)
        awaitNext(ui, OrderConfirmUI::class.java)
        assertEquals("G1007", orders.single().s("goodsId"))
    }

    @Test
    fun buyABoothChosenOnTheSeatMap() {
        val ui = openGoods("G1008")
        val dialog = ui.dialogAfter(R.id.btnBuyNow)
        dialog.tap("特装展位")
        // With only the booth type chosen, no A区 entry is shown.
        assertTrue(views(dialog.window!!.decorView).none { it is TextView && it.text.toString() == "A区" })
        dialog.tap("特装区")
        // The parent of tvBooth is the clickable row that opens the seat map screen.
        assertTrue(dialog.findViewById<View>(R.id.tvBooth).let { (it.parent as View).performClick() })
        val seats = next(ui, BoothSelectUI::class.java)
        val web = seats.findViewById<WebView>(R.id.webView)
        // Reads a seat map page from the test server, keeping the path and query after the host
        // the app uses.
        fun page(url: String) = URL(server.url + url.substringAfter("mall.example")).readText()
        // Takes the link of seat T02 from the page the web view loaded.
        val choose = Regex("href=\"([^\"]*)\">T02").find(page(shadowOf(web).lastLoadedUrl))!!.groupValues[1]
        // The chosen page holds the confirm link HTML-escaped, so &amp; is turned back into &.
        val confirm = Regex("id=\"confirm\" href=\"([^\"]*)\"").find(page(choose))!!.groupValues[1].replace("&amp;", "&")
        // Hands the confirm URL to the web view client as if it were clicked; the client must
        // consume it and close the seat screen.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://mall.example$confirm"))
        assertTrue(seats.isFinishing)
        idle()
        // After the seat screen closes, the dialog reports one booth chosen.
        assertEquals("已选择1个展位", dialog.findViewById<TextView>(R.id.tvBooth).text.toString())
        dialog.tap("在线付款")
        assertTrue(dialog.findViewById<View>(R.id.btnFinish).performClick())
        awaitNext(ui, OrderConfirmUI::class.java)
        // The order carries the chosen seat T02 and the booth category B2.
        assertEquals(listOf("T02"), orders.single().strings("boothValueList"))
        assertEquals("B2", orders.single().s("boothCate"))
    }

    @Test
    fun collectUncollectAndTheLabelOnOpening() {
        val ui = openGoods("G1002")
        ui.click(R.id.btnCollect)
        // The label changes only after the server answers, and the server records the goods under
        // kind "1".
        await("collected") { ui.text(R.id.btnCollect) == ui.getString(R.string.collected) }
        assertTrue(server.mall.isCollected(server.mall.member("M1"), "1", "G1002"))
        // A fresh screen for the same goods must show the collected label on opening, and
        // uncollecting there clears the record.
        CommodityDetailsUI.start(ui, "G1002")
        val again = next(ui, CommodityDetailsUI::class.java)
        await("the goods") { again.findViewById<View>(R.id.bottomLayout).visibility == View.VISIBLE }
        assertEquals(ui.getString(R.string.collected), again.text(R.id.btnCollect))
        again.click(R.id.btnCollect)
        await("uncollected") { again.text(R.id.btnCollect) == ui.getString(R.string.collect) }
        assertTrue(!server.mall.isCollected(server.mall.member("M1"), "1", "G1002"))
    }

    @Test
    fun shareGoesToTheShareServiceWhichReportsNotShared() {
        val ui = openGoods("G1001")
        val dialog = ui.dialogAfter(R.id.btnShare)
        dialog.tap("微信")
        // The share service logs under ShareAction, and the test looks for the not-shared result
        // together with the goods id.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").any { it.msg.contains("not shared") && it.msg.contains("goodsId=G1001") })
    }

    @Test
    fun chatWithTheSellerSendsTheCommodityCard() {
        val ui = openGoods("G1001")
        ui.click(R.id.btnService)
        // btnService sends a commodity card in the P2P session between the two IM accounts; its id
        // and price come from G1001.
        val card = ImCloud.history("im13800000001", "im13800000002", SessionTypeEnum.P2P).single().attachment as CommodityAttachment
        assertEquals("G1001", card.id)
        assertEquals("32.00", card.price)
    }
}
