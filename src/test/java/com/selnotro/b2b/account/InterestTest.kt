/*
 * Logs the buyer in against the backend, opens InterestSettingUI directly and waits for its three
 * categories to load. Tapping items toggles them and enables Next while at least one is chosen;
 * the test then checks the interests saved for member M1.
 */
package com.selnotro.b2b.account

import android.support.v7.widget.RecyclerView
import android.view.View
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.HomeUI
import com.selnotro.b2b.ui.InterestSettingUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Choose interests after registering. */
class InterestTest : AppTestBase() {
    @Test
    fun chosenInterestsAreSavedAndHomeOpens() {
        login()
        val ui = start(InterestSettingUI::class.java)
        val list = ui.findViewById<RecyclerView>(R.id.recyclerView)
        await("the categories") { list.adapter!!.itemCount == 3 }
        val next = ui.findViewById<View>(R.id.btnNext)
        list.tap(0)
        assertTrue(next.isEnabled)
        // A second tap on the same item deselects it, and with nothing chosen Next turns off
        // again.
        list.tap(0)
        assertFalse(next.isEnabled)
        list.tap(1)
        list.tap(2)
        ui.click(R.id.btnNext)
        awaitNext(ui, HomeUI::class.java)
        // Items 1 and 2 stay chosen, so the server holds exactly their two names, in list order.
        assertEquals(listOf("服装纺织", "食品饮料"), server.mall.member("M1")!!.getAsJsonArray("interests").map { it.asString })
    }
}
