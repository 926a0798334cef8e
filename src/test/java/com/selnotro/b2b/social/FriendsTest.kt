/*
 * Covers friend requests, user search and the user details screen. Outcomes are judged by the
 * server's friendship set, by toasts and by the intents Robolectric records. The friends() helper
 * reads that set under the same lock the other tests take. The user-card test seeds an address
 * with a percent sign before login and expects it shown intact, then adds one friend and deletes
 * another.
 */
package com.selnotro.b2b.social

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.im.ui.ChatUI
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.ui.BrochureUI
import com.selnotro.b2b.ui.ContactsUI
import com.selnotro.b2b.ui.NewFriendUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.UserDetailsUI
import com.selnotro.b2b.ui.UserSearchUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** New friends, search users, the user card. */
class FriendsTest : SocialTest() {
    /**
     * Since each pair is a set, the order of a and b does not matter.
     */
    private fun friends(a: String, b: String) = synchronized(server.mall) { server.mall.friends.contains(setOf(a, b)) }

    @Test
    fun newFriendIsAccepted() {
        login()
        val contacts = start(ContactsUI::class.java, Intent(app, ContactsUI::class.java).putExtra("TYPE", ContactsSelectType.Default))
        contacts.awaitShown("华南电子")
        // The screen is laid out before its header button is clicked.
        layout(contacts.window.decorView)
        contacts.click(R.id.btnNewFriend)
        val ui = next(contacts, NewFriendUI::class.java)
        ui.awaitShown("江南丝绸")
        ui.tap("接受")
        // Accepting writes the pair to the server's friendship set.
        await("accepted") { friends("M1", "M4") }
        // After accepting, the row shows the accepted label instead of the button.
        ui.awaitShown(ui.getString(R.string.mall_ui_new_friend_accept))
    }

    @Test
    fun searchFindsUsersByNameAndNeedsAKeyword() {
        login()
        val ui = start(UserSearchUI::class.java)
        val field = ui.findViewById<EditText>(R.id.etSearch)
        // An empty keyword only raises the hint as a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(ui.getString(R.string.mall_ui_user_search_hint), ShadowToast.getTextOfLatestToast())
        field.setText("丝绸")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        ui.awaitShown("江南丝绸")
        ui.tap("江南丝绸")
        assertEquals(IM_SILK, shadowOf(ui).nextStartedActivity.getStringExtra("ID"))
        field.setText("没有这个人")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Results arrive asynchronously, so the test waits for a query with no match to empty the
        // list.
        await("no results") { !ui.shown().contains("江南丝绸") }
    }

    @Test
    fun userCardAddsAndDeletesFriendsAndOpensChatStoreAndBrochure() {
        // Seeded before login so the details screen reads it. The percent sign must come through
        // unchanged.
        server.mall.member("M4")!!.addProperty("address", "龙井路6号100%丝绸馆")
        login()
        val silk = start(UserDetailsUI::class.java, Intent(app, UserDetailsUI::class.java).putExtra("ID", IM_SILK))
        silk.awaitShown("陈静")
        // endsWith allows for any label placed before the address.
        assertTrue(silk.shown().any { it.endsWith("龙井路6号100%丝绸馆") })
        silk.click(R.id.btnAddFriend)
        await("friends") { friends("M1", "M4") }
        silk.click(R.id.btnStore)
        // The store and brochure buttons both carry store id S2.
        assertEquals(StoreDetailsUI::class.java.name to "S2", shadowOf(silk).nextStartedActivity.let { it.component!!.className to it.getStringExtra("ID") })
        silk.click(R.id.btnBrochure)
        assertEquals(BrochureUI::class.java.name to "S2", shadowOf(silk).nextStartedActivity.let { it.component!!.className to it.getStringExtra("ID") })
        silk.click(R.id.btnSendMessage)
        // The chat is started with an "account" extra, not "ID".
        assertEquals(ChatUI::class.java.name to IM_SILK, shadowOf(silk).nextStartedActivity.let { it.component!!.className to it.getStringExtra("account") })

        val seller = start(UserDetailsUI::class.java, Intent(app, UserDetailsUI::class.java).putExtra("ID", IM_SELLER))
        seller.awaitShown("李强")
        // Deleting asks for confirmation, and the friendship is removed only after the confirm
        // click.
        seller.click(R.id.btnDelete)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        await("deleted") { !friends("M1", "M2") }
        // After deletion the card swaps the delete button for the add button and still shows the
        // member's number.
        await("add shown") { seller.findViewById<android.view.View>(R.id.btnAddFriend).isShown }
        assertFalse(seller.findViewById<android.view.View>(R.id.btnDelete).isShown)
        assertTrue(seller.shown().contains("13800000002"))
    }
}
