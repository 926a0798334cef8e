/*
 * Drives the evaluation flow end to end against the fake mall server. It writes three PNG files
 * and registers a media store provider that lists them, then opens a seeded order's details as
 * buyer and goes to the evaluate screen. There it picks two of the three pictures through the
 * gallery and submits text after one tap on the anonymity button. The assertions then read back
 * the comment the server stored: its text, its anonymity flag, that each picture key names an
 * uploaded file, and that the order moved from "40" to "50".
 */
package com.selnotro.b2b.order

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import backend.s
import com.lanbetec.library.ui.GalleryUI
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.EvaluateUI
import com.selnotro.b2b.ui.OrderDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Evaluate an order item with images picked in the gallery, uploaded, and the anonymous flag. */
class EvaluateTest : OrderTestBase() {
    /** Pictures on the phone, as the media store lists them. */
    private fun pictures(n: Int): List<String> {
        // The folder sits under the app's cache dir, so the files are real and the gallery and the
        // upload can read them; mkdirs on an existing folder changes nothing.
        val dir = File(app.cacheDir, "DCIM").apply { mkdirs() }
        // Each file is an 8x8 ARGB bitmap saved as PNG and named p1 to pn, so for n = 3 the list
        // holds three paths in that order.
        val paths = (1..n).map { i ->
            File(dir, "p$i.png").also { f -> f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
        }
        // Registers the provider under the media store authority, so gallery queries reach it; its
        // path list is set after creation and answers every later query.
        Robolectric.buildContentProvider(Pictures::class.java).create(MediaStore.AUTHORITY).get().paths = paths
        return paths
    }

    /** The phone's media store, listing the pictures. */
    class Pictures : ContentProvider() {
        var paths = listOf<String>()
        override fun onCreate() = true
        /**
         * Uri, projection, selection, args and sort are all ignored: every query returns one DATA
         * column with one row per path, in list order.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        /**
         * The write side does nothing: no type, no insert, and zero rows deleted or updated.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun evaluationUploadsTheGalleryPicksAndKeepsTheName() {
        login()
        pictures(3)
        val o = seeded("40")
        val details = start(OrderDetailsUI::class.java, Intent(app, OrderDetailsUI::class.java).putExtra("ID", o.s("orderId")).putExtra("TYPE", PersonalType.Buyer))
        await("the details") { details.list().adapter != null }
        // Row 1 is taken because row 0 of the details list holds the status, as OrderDetailsTest
        // reads it.
        details.list().row(1).click(R.id.btnEvaluate)
        val ui = next(details, EvaluateUI::class.java)

        // Tapping the image slot opens a menu dialog, and its row 1 must be the gallery entry.
        ui.list().row(0).click(R.id.ivIcon)
        val menu = dialog.findViewById<RecyclerView>(R.id.recyclerView).row(1)
        assertEquals("相册", menu.text(R.id.tvMenu))
        menu.performClick()
        val gallery = next(ui, GalleryUI::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.galleryRecycler)
        // Waits until the gallery grid lists all three pictures the provider serves.
        await("the pictures") { grid.adapter!!.itemCount == 3 }
        grid.row(0).click(R.id.check)
        grid.row(2).click(R.id.check)
        find(gallery.window.decorView, "确定")!!.performClick()
        idle()
        // After two picks are confirmed, the evaluate screen's image list has 3 rows.
        assertEquals(3, ui.list().adapter!!.itemCount)

        ui.click(R.id.btnSubmit)
        // Submitting with empty content is refused, and the toast text equals the content field's
        // hint.
        assertEquals(ui.findViewById<android.widget.EditText>(R.id.etContent).hint, ShadowToast.getTextOfLatestToast())
        ui.type(R.id.etContent, "做工很好")
        // After exactly one tap on this button, the stored comment must carry isAnonymous false,
        // as the test name says the name is kept.
        ui.click(R.id.btnAnonymity)
        ui.click(R.id.btnSubmit)
        await("the evaluation") { ui.isFinishing }
        val comment = server.mall.comments.last()
        assertEquals("做工很好" to false, comment.s("contents") to comment.get("isAnonymous").asBoolean)
        // The pictures field is a comma-joined list of upload keys: two keys for the two picks,
        // each of which must be in the server's file store.
        val keys = comment.s("pictures")!!.split(",")
        assertEquals(2, keys.size)
        keys.forEach { assertEquals(true, server.mall.files.containsKey(it)) }
        assertEquals("50", o.s("status"))
    }
}
