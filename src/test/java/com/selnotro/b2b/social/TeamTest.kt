/*
 * Covers the team list and the team details screen. Members are added and removed through the
 * contact picker, whose result is handed back by hand, and the team is renamed in its own screen
 * and finally quit. Each step is checked on screen and against ImCloud's member list. Quitting as
 * the team's owner leaves no team in ImCloud or on the server.
 */
package com.selnotro.b2b.social

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.ui.ContactsSelectUI
import com.selnotro.b2b.ui.ContactsUI
import com.selnotro.b2b.ui.TeamDetailsUI
import com.selnotro.b2b.ui.TeamListUI
import com.selnotro.b2b.ui.TeamNameEditUI
import com.selnotro.view.NineGridImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The team list, team details: members, add/remove, rename, quit. */
class TeamTest : SocialTest() {
    @Test
    fun teamListShowsNameCountAvatarsAndOpensTheChat() {
        login()
        val tid = team("采购群", IM_SELLER, IM_BUYER, IM_SILK)
        val contacts = start(ContactsUI::class.java, Intent(app, ContactsUI::class.java).putExtra("TYPE", ContactsSelectType.Default))
        layout(contacts.window.decorView)
        contacts.click(R.id.btnGroupChat)
        val ui = next(contacts, TeamListUI::class.java)
        // The list formats the count in brackets without the space the chat title uses.
        ui.awaitShown("采购群(3)")
        // The avatar grid has one cell per member. The screen is laid out again on each poll so
        // the cells get built.
        await("avatars") { layout(ui.window.decorView); ui.findViewById<NineGridImageView<String>>(R.id.groupAvatar).childCount == 3 }
        ui.tap("采购群(3)")
        val chat = shadowOf(ui).nextStartedActivity
        assertEquals(ChatUI::class.java.name to tid, chat.component!!.className to chat.getStringExtra("account"))
    }

    @Test
    fun detailsAddRemoveRenameAndQuit() {
        val home = login()
        synchronized(server.mall) { server.mall.friends.add(setOf("M1", "M4")) }
        val tid = team("采购群", IM_BUYER, IM_SELLER)
        // The message tab is opened first so it can still be read after the team is gone.
        val tab = messageTab(home).view!!
        val chat = chat(tid, SessionTypeEnum.Team)
        chat.click(R.id.rightImage)
        val ui = next(chat, TeamDetailsUI::class.java)
        ui.awaitShown("采购群(2)")
        val grid = ui.findViewById<RecyclerView>(R.id.recyclerView)
        // Taps a grid cell counted from the end. As the results show, cell(3) opens the add
        // picker, and with three members cell(2) opens the remove picker.
        fun cell(fromEnd: Int) { layout(ui.window.decorView); grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - fromEnd)!!.itemView.performClick(); idle() }
        fun pick(name: String) {
            val request = shadowOf(ui).nextStartedActivityForResult
            // The details screen's request intent opens the picker in the mode it asked for.
            val pick = start(ContactsSelectUI::class.java, request.intent)
            pick.awaitShown(name)
            pick.tap(name)
            pick.click(R.id.rightText)
            // The picker finishes itself once the confirm click has been handled.
            await("picked") { pick.isFinishing }
            // Only the result code is passed back, with no data intent.
            shadowOf(ui).receiveResult(request.intent, shadowOf(pick).resultCode, null)
        }
        cell(3)
        pick("江南丝绸")
        ui.awaitShown("采购群(3)")
        assertEquals(3, ImCloud.members(tid)!!.size)
        // After the add, all three members' name labels are visible.
        assertEquals(List(3) { View.VISIBLE }, (0..2).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tvName).visibility })
        cell(2)
        pick("华南电子")
        ui.awaitShown("采购群(2)")
        // The seller is removed, leaving the buyer and the silk member in that order.
        assertEquals(listOf(IM_BUYER, IM_SILK), ImCloud.members(tid)!!.map { it.account })

        layout(ui.window.decorView)
        ui.click(R.id.btnTeamName)
        val request = shadowOf(ui).nextStartedActivityForResult
        val edit = start(TeamNameEditUI::class.java, request.intent)
        edit.type(R.id.etTeamName, "丝绸采购群")
        edit.click(R.id.rightText)
        await("renamed") { edit.isFinishing }
        // RESULT_OK makes the details screen show the new name.
        shadowOf(ui).receiveResult(request.intent, Activity.RESULT_OK, null)
        ui.awaitShown("丝绸采购群(2)")

        layout(ui.window.decorView)
        ui.click(R.id.btnQuit)
        await("quit") { ui.isFinishing }
        // Here the buyer created the team and quits it: both ImCloud and the server end up holding
        // no team.
        assertNull(ImCloud.team(tid))
        assertEquals(0, synchronized(server.mall) { server.mall.teams.size })
        texts(tab) // the message tab still lists the dismissed team's session
    }
}
