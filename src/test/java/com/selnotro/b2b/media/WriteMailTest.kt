/*
 * Writes a mail end to end: a contact is picked, gallery images are attached under a five-image
 * limit, and sending uploads them. The server's message row and stored files are then compared
 * with the source files byte for byte.
 */
package com.selnotro.b2b.media

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import backend.s
import com.lanbetec.library.ui.GalleryUI
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.ContactsSelectUI
import com.selnotro.b2b.ui.EditEmailUI
import me.yokeyword.indexablerv.IndexableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A mail to a picked contact with up to five gallery images, uploaded to the image store. */
class WriteMailTest : AppTestBase() {
    @Test
    fun aMailGoesToThePickedContactWithAtMostFiveImages() {
        DeviceImages.install()
        // Six photos, p0 to p5, get modified times 0 to 5, so p5 is the newest.
        repeat(6) { DeviceImages.add("DCIM/Camera", "p$it.png", DeviceImages.photo(it), it.toLong()) }
        login()
        val edit = start(EditEmailUI::class.java)

        edit.click(R.id.btnAddReceiver)
        val pick = next(edit, ContactsSelectUI::class.java)
        // The contacts list is the indexable layout's first child, and it holds two contacts.
        val contacts = pick.findViewById<IndexableLayout>(R.id.indexableLayout).getChildAt(0) as RecyclerView
        await("the contacts") { contacts.adapter!!.itemCount == 2 }
        contacts.rowWith(R.id.tvName, "华南电子").performClick()
        pick.click(R.id.rightText)
        assertTrue(pick.isFinishing)
        assertEquals("华南电子", edit.findViewById<TextView>(R.id.etReceiver).text.toString())

        val images = edit.findViewById<RecyclerView>(R.id.recyclerView)
        images.row(0).findViewById<android.view.View>(R.id.ivIcon).performClick()
        idle()
        (ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)).rowWith(R.id.tvMenu, "相册").performClick()
        val gallery = next(edit, GalleryUI::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.galleryRecycler)
        await("the pictures") { grid.adapter!!.itemCount == 6 }
        // Ticks all six pictures. The sixth is refused with the five-image toast, leaving five
        // picked.
        for (i in 0 until 6) { grid.row(i).findViewById<android.view.View>(R.id.check).performClick(); idle() }
        assertEquals("最多可选择5张图片", ShadowToast.getTextOfLatestToast())
        gallery.click(R.id.rightText)
        assertEquals(5, images.adapter!!.itemCount)

        edit.type(R.id.etTitle, "样品图")
        edit.type(R.id.etContent, "请看附图")
        edit.click(R.id.rightText)
        await("the mail sent") { edit.isFinishing }
        val mail = server.mall.messages.single { it.s("title") == "样品图" }
        // The mail goes from M1 to M2, the contact picked above.
        assertEquals("M2" to "M1", mail.s("receiverId") to mail.s("sendId"))
        val keys = mail.s("pictures")!!.split(",")
        assertEquals(5, keys.size)
        // The expected order is p5, p4, p3, p2, p1: it = 0 gives p5 and it = 4 gives p1. These are
        // the newest five, since p0 was the refused sixth tick.
        val sent = (0 until 5).map { File(DeviceImages.pathOf("DCIM/Camera/p${5 - it}.png")).readBytes().toList() }
        // Each picture key names an uploaded file on the server, and its bytes match the source
        // PNG in the same order.
        assertEquals(sent, keys.map { server.mall.files[it]!!.toList() })
    }
}
