/*
 * Drives the home screen's message tab with IM sessions from two senders. It checks the unread
 * badges and the newest-first order, then pins and deletes rows through the swipe menu and opens
 * the "+" menu. Pinning is checked on ImCloud's recent-contact tag, and deletion on the
 * recent-contact set.
 */
package com.selnotro.b2b.social

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.base.library.R as BaseR
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.ContactsUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The message tab: unread counts, recent IM sessions with pin and delete, the "+" menu. */
class MessageTabTest : SocialTest() {
    @Test
    fun tabShowsCountsAndSessionsPinsDeletesAndOpensTheMenu() {
        val home = login()
        ImCloud.sendText(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P, "耳机到货了")
        // The short sleep gives the two messages distinct times, so the newer session sorts first.
        Thread.sleep(5)
        ImCloud.sendText(IM_SILK, IM_BUYER, SessionTypeEnum.P2P, "新款围巾")
        val fm = messageTab(home)
        val root = fm.view!!
        await("sessions") { texts(root).any { it.text == "华南电子" } && texts(root).any { it.text == "江南丝绸" } }
        val shown = texts(root).map { it.text.toString() }
        // Badge texts are picked out by the first two characters the format produces with an empty
        // count. They must read 2, then 1, in screen order.
        assertEquals(listOf(home.getString(R.string.mall_message_new_number, "2"), home.getString(R.string.mall_message_new_number, "1")),
                shown.filter { it.startsWith(home.getString(R.string.mall_message_new_number, "").take(2)) })
        assertFalse(shown.indexOf("华南电子") < shown.indexOf("江南丝绸")) // newest first
        val list = root.findViewById<com.shihang.pulltorefresh.PullRecyclerView>(R.id.pullView).swipeRecyclerView

        fun menu(name: String, item: Int) {
            // Finds the row among the list's current children by its name.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { r -> texts(r).any { it.text == name } }
            val right = row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)
            // Scrolling by the menu's width reveals the menu as a swipe would. Item 0 is pin and
            // item 1 is delete.
            row.scrollTo(right.width, 0) // swiped open
            right.getChildAt(item).performClick()
            idle()
        }
        menu("华南电子", 0) // pin
        val order = texts(root).map { it.text.toString() }
        assert(order.indexOf("华南电子") < order.indexOf("江南丝绸"))
        // A pin is stored as the lowest bit of the recent contact's tag.
        assertEquals(1L, ImCloud.recentContacts().first { it.contactId == IM_SELLER }.tag and 1L)

        menu("江南丝绸", 1) // delete, after the confirm; a new session sorts in above it meanwhile
        // The delete is confirmed only after this new session arrives, so the confirm must delete
        // the chosen contact, not whatever row is now at its old position.
        ImCloud.sendText("im13800000003", IM_BUYER, SessionTypeEnum.P2P, "展位还有吗")
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnConfirm).performClick()
        idle()
        // Only the seller and the newly arrived session remain.
        assertEquals(setOf(IM_SELLER, "im13800000003"), ImCloud.recentContacts().map { it.contactId }.toSet())
        assertFalse(texts(root).any { it.text == "江南丝绸" })

        root.findViewById<android.view.View>(R.id.ivRightImage).performClick()
        // The popup's contacts item starts ContactsUI from home.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.btnContacts).performClick()
        assertEquals(ContactsUI::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
