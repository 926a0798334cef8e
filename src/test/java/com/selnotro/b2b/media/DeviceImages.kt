package com.selnotro.b2b.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The device's pictures (the host has no media store): image files written to external storage and registered with
 * the media store's content provider, which answers queries of its rows (_id, _data, date_modified) newest first.
 */
object DeviceImages {
    class MediaStoreProvider : ContentProvider() {
        private val cols = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED)
        private val rows = mutableListOf<Array<Any>>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(arrayOf(rows.size + 1L, values!!.getAsString(cols[1]), values.getAsLong(cols[2])))
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val id = uri.lastPathSegment?.toLongOrNull()
            val names = projection ?: cols
            return MatrixCursor(names).apply {
                rows.filter { id == null || it[0] == id }.sortedByDescending { it[2] as Long }
                        .forEach { r -> addRow(names.map { r[cols.indexOf(it)] }) }
            }
        }

        override fun getType(uri: Uri): String = "image/png"
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    fun install() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    /** Writes [bitmap] as a PNG to <external storage>/[folder]/[name] and registers it; returns its media Uri. */
    fun add(folder: String, name: String, bitmap: Bitmap, modified: Long): Uri {
        val file = File(Environment.getExternalStorageDirectory(), "$folder/$name").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.absolutePath)
            put(MediaStore.Images.Media.DATE_MODIFIED, modified)
        })!!
    }

    fun pathOf(relative: String): String = File(Environment.getExternalStorageDirectory(), relative).path

    /** A QR code of [text], black on white with a quiet zone. */
    fun qr(text: String, size: Int = 240): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (m.get(it % size, it / size)) 0xff000000.toInt() else -1 }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /** A photo-like picture: [size]² pixels of noise, over 10 KB as PNG. */
    fun photo(seed: Int, size: Int = 96): Bitmap =
            Bitmap.createBitmap(IntArray(size * size) { ((it + seed) * 2654435761L).toInt() or (0xff shl 24) }, size, size, Bitmap.Config.ARGB_8888)
}

/** The view of row [i] once the list is scrolled to it and laid out on a 320×470 screen. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
    layout(0, 0, 320, 470)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The row of this list showing [text] in its view [id]. */
fun RecyclerView.rowWith(id: Int, text: String): View {
    row(0)
    return (0 until adapter!!.itemCount).map { row(it) }.first { it.findViewById<TextView>(id)?.text?.toString() == text }
}
