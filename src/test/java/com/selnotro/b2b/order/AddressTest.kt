/*
 * Walks the address list through add, edit and delete, checking the list rows and M1's address
 * rows on the server after each step. The edit screen's result is delivered to the list by hand
 * with back. That call must follow the edit screen finishing, so the list reloads with the change.
 */
package com.selnotro.b2b.order

import android.app.Activity
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.AddressEditUI
import com.selnotro.b2b.ui.AddressListUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Addresses: list, add with the area picker and the default flag, edit, delete. */
class AddressTest : OrderTestBase() {
    /**
     * Reads under the lock on server.mall, so the copy is not taken while other code holding that
     * lock changes the addresses.
     */
    private fun mine() = synchronized(server.mall) { server.mall.addresses.filter { it.s("memberId") == "M1" } }

    /** Finishes [edit] and hands its result to [list], as the system does. */
    private fun back(list: Activity, edit: Activity) {
        // Uses the edit screen's own intent as the request, so the result matches the start the
        // list made.
        shadowOf(list).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        idle()
    }

    @Test
    fun addWithTheAreaPickerAsDefaultThenEditAndDelete() {
        login()
        val ui = start(AddressListUI::class.java)
        // One address exists before the test.
        await("the addresses") { ui.pullCount() == 1 }

        ui.click(R.id.btnAdd)
        val add = next(ui, AddressEditUI::class.java)
        add.type(R.id.etRecipients, "王五")
        add.type(R.id.etPhone, "13700000000")
        add.type(R.id.etPostcode, "310000")
        add.type(R.id.etAddress, "文三路1号")
        add.click(R.id.btnSave)
        // Saving without an area is refused with a toast.
        assertEquals(add.getString(R.string.mall_ui_address_edit_area_null), ShadowToast.getTextOfLatestToast())
        add.click(R.id.btnArea)
        // Waits for the picker's confirm button. Confirming keeps its preset choice, so tvArea
        // fills.
        await("the area picker") { dialog.isShowing && find(dialog.window!!.decorView, "确定") != null }
        find(dialog.window!!.decorView, "确定")!!.performClick()
        assertEquals(true, add.text(R.id.tvArea).isNotEmpty())
        add.click(R.id.checkDefault)
        add.click(R.id.btnSave)
        await("the save") { add.isFinishing }
        back(ui, add)
        await("the new list") { ui.pullCount() == 2 && ui.pull().row(0).text(R.id.tvRecipients) == "王五(13700000000)" }
        val added = mine().first { it.s("consignee") == "王五" }
        assertEquals(true, added.get("defaults").asBoolean)
        // Only the new address is the default, so marking it cleared the earlier one.
        assertEquals(1, mine().count { it.get("defaults").asBoolean })

        // Row 1 is now the address that existed before, since the new one is listed first.
        ui.pull().row(1).performClick()
        val edit = next(ui, AddressEditUI::class.java)
        edit.type(R.id.etAddress, "建国路99号")
        edit.click(R.id.btnSave)
        await("the edit") { edit.isFinishing }
        back(ui, edit)
        await("the edited list") { ui.pull().row(1).text(R.id.tvAddress).endsWith("建国路99号") }
        assertEquals("建国路99号", mine().first { it.s("consignee") == "张伟" }.s("address"))

        // Swipe-deletes the new address and confirms, leaving only the original one on the server.
        ui.pull().swipeDelete(0)
        confirm()
        await("the delete") { ui.pullCount() == 1 }
        assertEquals(listOf("张伟"), mine().map { it.s("consignee") })
    }
}
