/*
 * Drives the contact picker twice. From home, picking two friends and confirming creates a team
 * whose chat then opens. From the mail editor, the pick fills in the receiver field. A friendship
 * between M1 and M4 is added to the server's set under its lock first, so the picker lists that
 * member.
 */
package com.selnotro.b2b.social

import android.support.v7.widget.RecyclerView
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.ImCloud
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.ContactsSelectUI
import com.selnotro.b2b.ui.EditEmailUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Pick contacts to create a team (members through the team details) and to choose mail receivers. */
class ContactsSelectTest : SocialTest() {
    @Test
    fun pickedContactsMakeATeamAndMailReceivers() {
        val home = login()
        // Friendships are unordered pairs, so a two-element set stands for each one.
        synchronized(server.mall) { server.mall.friends.add(setOf("M1", "M4")) }
        ContactsSelectUI.start(home)
        val ui = next(home, ContactsSelectUI::class.java)
        ui.awaitShown("江南丝绸")
        ui.type(R.id.etSearch, "丝绸")
        idle()
        // The partial name matches exactly one contact.
        assertEquals(1, ui.findViewById<RecyclerView>(R.id.searchRecycler).adapter!!.itemCount)
        // Clearing the search brings back the full list, so both contacts can be tapped.
        ui.type(R.id.etSearch, "")
        ui.tap("华南电子")
        ui.tap("江南丝绸")
        ui.click(R.id.rightText)
        val chat = awaitNext(ui, ChatUI::class.java)
        val tid = chat.intent.getStringExtra("account")
        // The team holds the creating buyer as well as the two picked contacts.
        assertEquals(setOf(IM_BUYER, IM_SELLER, IM_SILK), ImCloud.members(tid)!!.map { it.account }.toSet())
        chat.awaitShown("华南电子、江南丝绸( 3人)")

        val mail = start(EditEmailUI::class.java)
        mail.click(R.id.btnAddReceiver)
        val pick = next(mail, ContactsSelectUI::class.java)
        pick.awaitShown("江南丝绸")
        pick.tap("江南丝绸")
        pick.click(R.id.rightText)
        // Once the picker returns, the receiver field shows the picked name.
        assertEquals("江南丝绸", mail.findViewById<android.widget.TextView>(R.id.etReceiver).text.toString())
    }
}
