/*
 * Drives the company profile screen against the in-process test server and checks what reaches the
 * member record. The first test goes through the whole edit path: it logs in and waits for the
 * profile to load. It then changes the name, fills three dialog pickers and saves with the
 * title-bar right button. Finally it checks both the server and a freshly started screen. Each
 * picker is reached through Robolectric's latest-dialog shadow, so it must be opened by its button
 * before the helper touches it. The second test stops the server before the screen starts, to show
 * that saving sends nothing when no profile arrived.
 */
package com.selnotro.b2b.account

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.http.HttpManager
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.MyDataUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Edit the company profile with its pickers. */
class MyDataTest : AppTestBase() {
    /**
     * Taps row [index] of the first list inside the most recently shown dialog's window. It throws
     * if no dialog is showing or the list has not been built yet.
     */
    private fun pickedFromDialog(index: Int) = ShadowDialog.getLatestDialog().window!!.decorView.firstList().tap(index)

    /**
     * Searches depth-first for a TextView whose text equals [text]: the view itself first, then
     * each child in layout order. Returns null when no descendant matches.
     */
    private fun View.withText(text: String): View? = if (this is TextView && this.text == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).withText(text) }.firstOrNull() }

    @Test
    fun profileLoadsAndPickedValuesAreSaved() {
        login()
        val ui = start(MyDataUI::class.java)
        await("the profile") { ui.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        assertEquals(ui.getString(R.string.mall_ui_my_data_title), ui.findViewById<TextView>(R.id.titleText).text)
        assertEquals("北京优选贸易有限公司", ui.findViewById<TextView>(R.id.etCompanyName).text.toString())
        ui.type(R.id.etCompanyName, "北京新优选有限公司")
        ui.click(R.id.btnMainIndustry)
        // runCatching turns the failure of firstList, while the industry dialog has no list yet,
        // into a false poll result rather than an exception.
        await("the industries") { runCatching { ShadowDialog.getLatestDialog().window!!.decorView.firstList() }.isSuccess }
        pickedFromDialog(2)
        ui.click(R.id.btnBusinessModel)
        // Row 4 of the business-model picker is the one expected below as "5" on the server and as
        // 其他 when the screen is reopened.
        pickedFromDialog(4)
        ui.click(R.id.btnArea)
        // The area picker is confirmed through its 确定 button rather than a list row. The check
        // below expects the first area on the server to be saved as the province.
        await("the area picker") { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("确定") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定")!!.performClick()
        assertEquals("食品饮料", ui.findViewById<TextView>(R.id.tvMainIndustry).text)
        ui.click(R.id.rightText)
        // A successful save finishes the screen, so isFinishing marks that the save answer was
        // handled.
        await("the save") { ui.isFinishing }
        val m = server.mall.member("M1")!!
        assertEquals("北京新优选有限公司", m.get("companyName").asString)
        assertEquals("食品饮料", m.get("mainGoodsCate").asString)
        assertEquals("5", m.get("managementModel").asString)
        assertEquals(server.mall.areas()[0].get("areaId").asString, m.get("provinceId").asString)
        // what was picked is shown again
        val again = start(MyDataUI::class.java)
        await("the profile again") { again.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        assertEquals("北京新优选有限公司", again.findViewById<TextView>(R.id.etCompanyName).text.toString())
        assertEquals("食品饮料", again.findViewById<TextView>(R.id.tvMainIndustry).text)
        assertEquals("其他", again.findViewById<TextView>(R.id.tvBusinessModel).text)
    }

    @Test
    fun finishSavesNothingWhenTheProfileDidNotLoad() {
        login()
        // The port is kept so the server can be started again on the address the app is already
        // configured for.
        val port = server.url.substringAfterLast(':').toInt()
        server.stop()
        val ui = start(MyDataUI::class.java)
        // No running calls means the profile request has failed and completed, so the screen holds
        // no loaded profile.
        await("the failed load") { HttpManager.client.dispatcher().runningCallsCount() == 0 }
        // The server is back before the save click, so any save request would reach it; the
        // unchanged name below shows none was sent.
        server.start(port)
        ui.click(R.id.rightText)
        await("any save") { HttpManager.client.dispatcher().runningCallsCount() == 0 }
        assertEquals("北京优选贸易有限公司", server.mall.member("M1")!!.get("companyName").asString)
    }
}
