/*
 * Drives the mail screens against the in-process server: a sender list opened from the message
 * groups, a paged per-sender mail list with mark-all-read, one mail opened and deleted, and the
 * mail quota upgrade. Each test checks both what the screens show and what the server's message or
 * payment rows hold afterwards, and it waits with await because loads finish asynchronously.
 */
package com.selnotro.b2b.media

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.obj
import backend.s
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.PersonalEmailNoticeAdapter
import com.selnotro.b2b.bean.EmailNoticeBean
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.ui.EmailInfoUI
import com.selnotro.b2b.ui.PayModeUI
import com.selnotro.b2b.ui.UpgradeEmailUI
import com.selnotro.b2b.ui.PersonalEmailNoticeUI
import com.selnotro.b2b.ui.SystemMessageUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** The mails from one sender, paged, all marked read; one mail read and deleted; a bigger mail quota bought. */
class MailTest : AppTestBase() {
    /**
     * Mails addressed to member M1 with source "10", read from the server's rows rather than from
     * the screens.
     */
    private fun mails() = server.mall.messages.filter { it.s("receiverId") == "M1" && it.s("source") == "10" }

    private fun list(ui: android.app.Activity) = ui.findViewById<PullRecyclerView>(R.id.pullView)

    /**
     * Logs in, opens the message groups of type Email, waits for the single sender group and taps
     * it. Every seeded mail comes from one sender, so exactly one group is expected.
     */
    private fun openSenderList(): PersonalEmailNoticeUI {
        login()
        val groups = start(SystemMessageUI::class.java, Intent(app, SystemMessageUI::class.java).putExtra("TYPE", MessageType.Email))
        await("the senders") { list(groups).adapter!!.itemCount == 1 }
        list(groups).swipeRecyclerView.row(0).performClick()
        return next(groups, PersonalEmailNoticeUI::class.java)
    }

    @Test
    fun mailsFromOneSenderArePagedAndAllMarkedRead() {
        // Eleven unread mails, MX0 to MX10, come from M2 with creation minutes 00 to 10. They join
        // the one mail already on the server, making twelve in all.
        repeat(11) { i ->
            server.mall.messages.add(obj("id" to "MX$i", "source" to "10", "sendId" to "M2", "receiverId" to "M1", "title" to "报价$i",
                    "contents" to "内容$i", "createDate" to "2024-05-12 10:%02d:00".format(i), "isRead" to "0"))
        }
        val ui = openSenderList()
        // The first page holds 10 of the 12 mails.
        await("the first page") { list(ui).adapter!!.itemCount == 10 }
        // Lays the list out before scrolling so scrollBy has rows to move past. The large offset
        // reaches the end and loads the remaining 2.
        list(ui).swipeRecyclerView.row(0)
        list(ui).swipeRecyclerView.scrollBy(0, 100000)
        await("the second page") { list(ui).adapter!!.itemCount == 12 }
        // Row 11 is the last of the 12 and shows the mail that was on the server before the test,
        // not one of the added ones.
        assertEquals("耳机报价单", (list(ui).swipeRecyclerView.row(11).findViewById<TextView>(R.id.tvTitle)).text)

        ui.click(R.id.rightText)
        await("all mails read") { mails().all { it.s("isRead") == "1" } }
        await("the rows redrawn as read") { list(ui).swipeRecyclerView.row(11).findViewById<View>(R.id.ivUnRead).visibility == View.GONE }
    }

    @Test
    fun aMailIsReadAndDeleted() {
        val ui = openSenderList()
        // Only the mail already on the server is listed here.
        await("the mail") { list(ui).adapter!!.itemCount == 1 }
        // the system parcels the extras at the click, before the row marks its bean read
        val sent = ObjectInputStream(ByteArrayInputStream(ByteArrayOutputStream().also {
            ObjectOutputStream(it).writeObject((list(ui).adapter as PersonalEmailNoticeAdapter).getItem(0))
        }.toByteArray())).readObject() as EmailNoticeBean.EmailNotice
        list(ui).swipeRecyclerView.row(0).performClick()
        // Starts the mail screen from the intent the click produced, with its BEAN extra replaced
        // by that copy.
        val mail = start(EmailInfoUI::class.java, shadowOf(ui).nextStartedActivity.putExtra("BEAN", sent))
        await("the mail's text") { mail.findViewById<TextView>(R.id.tvContent).text.isNotEmpty() }
        assertEquals("耳机报价单", mail.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals(1, mail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Opening the mail marks it read on the server.
        await("read on the server") { mails().single().s("isRead") == "1" }

        // Deleting asks for confirmation. The screen finishes once the delete is done, and the
        // list it came from drops to no rows.
        mail.click(R.id.rightText)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        await("deleted") { mail.isFinishing }
        assertTrue(mails().isEmpty())
        await("the list follows") { list(ui).adapter!!.itemCount == 0 }
    }

    @Test
    fun upgradingTheMailQuotaOpensPaymentForTheMailOrder() {
        login()
        val ui = start(UpgradeEmailUI::class.java)
        ui.click(R.id.btnGroupMax)
        val pay = awaitNext(ui, PayModeUI::class.java)
        // Choosing btnGroupMax creates a payment whose id reaches the payment screen in the ID
        // extra. The server's row records a mail order of 900 for M1.
        val order = server.mall.payments[pay.intent.getStringExtra("ID")]!!
        assertEquals(listOf("mail", "900", "M1"), listOf(order.s("kind"), order.s("amount"), order.s("memberId")))
    }
}
