/*
 * Checks the contacts screen in default mode, where search hides the letter index and a hit opens
 * user details. It also checks card-pick mode, which a chat's card button starts for a result.
 * That result is handed back by hand, after which the chat sends an IDCardAttachment for the
 * picked contact.
 */
package com.selnotro.b2b.social

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.netease.im.attachment.IDCardAttachment
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.ui.ContactsUI
import com.selnotro.b2b.ui.UserDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Contacts with the letter index and search; card-pick mode sends a card into a chat. */
class ContactsTest : SocialTest() {
    @Test
    fun contactsSearchOpenAndPickACardForChat() {
        login()
        val ui = start(ContactsUI::class.java, Intent(app, ContactsUI::class.java).putExtra("TYPE", ContactsSelectType.Default))
        ui.awaitShown("华南电子")
        ui.type(R.id.etSearch, "丝绸")
        idle()
        // Without the friendship that ContactsSelectTest adds, this member is not a contact, so
        // the search finds nothing.
        assertEquals(0, ui.findViewById<RecyclerView>(R.id.searchRecycler).adapter!!.itemCount)
        ui.type(R.id.etSearch, "华南")
        idle()
        // The letter-indexed list is hidden while search results are shown.
        assertEquals(View.GONE, ui.findViewById<View>(R.id.indexableLayout).visibility)
        tapText(ui.findViewById(R.id.searchRecycler), "华南电子")
        val details = shadowOf(ui).nextStartedActivity
        assertEquals(UserDetailsUI::class.java.name, details.component!!.className)
        assertEquals(IM_SELLER, details.getStringExtra("ID"))

        val chat = chat(IM_SILK, SessionTypeEnum.P2P)
        chat.tap(chat.getString(R.string.input_panel_card))
        // The chat's request intent is reused to open the picker in card mode.
        val pick = shadowOf(chat).nextStartedActivityForResult
        val cards = start(ContactsUI::class.java, pick.intent)
        cards.awaitShown("华南电子")
        cards.tap("华南电子")
        // In card mode a tap returns RESULT_OK instead of opening the user's details.
        assertEquals(Activity.RESULT_OK, shadowOf(cards).resultCode)
        // The two screens were started separately, so the result is delivered by hand with the
        // original request intent.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cards).resultIntent)
        idle()
        // The card message goes from the buyer to the silk account and names the picked contact.
        val card = ImCloud.history(IM_BUYER, IM_SILK, SessionTypeEnum.P2P).last().attachment as IDCardAttachment
        assertEquals(IM_SELLER, card.id)
        assertEquals("华南电子", card.cardName)
        chat.awaitShown("华南电子")
    }
}
