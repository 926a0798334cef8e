/*
 * Adds one photo from the camera and one from a single gallery folder to the mail editor, then
 * pages through them in the preview. Two images are registered with the media store first. The
 * camera result is written straight to the output Uri the app asks for. The camera and gallery
 * results are handed back by hand through the editor's shadow.
 */
package com.selnotro.b2b.media

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.lanbetec.library.ui.GalleryUI
import com.lanbetec.library.ui.PreviewUI
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.EditEmailUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Pictures from the camera and from one folder of the own gallery (single pick), then previewed. */
class PickImagesTest : AppTestBase() {
    @Test
    fun aPhotoAndAPictureFromAFolderArePickedAndPreviewed() {
        DeviceImages.install()
        // Modified times 1 and 2 make b.png the newer image.
        DeviceImages.add("DCIM/Camera", "a.png", DeviceImages.photo(1), 1)
        DeviceImages.add("Pictures/Shots", "b.png", DeviceImages.photo(2), 2)
        login()
        val edit = start(EditEmailUI::class.java)
        val images = edit.findViewById<RecyclerView>(R.id.recyclerView)

        // Row 0's icon opens a menu dialog, and idle lets it show.
        images.row(0).findViewById<View>(R.id.ivIcon).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).rowWith(R.id.tvMenu, "相机").performClick()
        val camera = shadowOf(edit).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a JPEG where the app asked the camera to save, then returns RESULT_OK with no
        // data, so the app has only that Uri to read.
        app.contentResolver.openOutputStream(out)!!.use { DeviceImages.photo(3).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null)
        idle()

        GalleryUI.start(edit, 101)
        val gallery = next(edit, GalleryUI::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.galleryRecycler)
        // Only the two registered images appear; the camera photo was never added to the media
        // store.
        await("the pictures") { grid.adapter!!.itemCount == 2 }
        gallery.click(R.id.btnFolder)
        val folders = gallery.findViewById<RecyclerView>(R.id.folderRecycler)
        // After the all-pictures entry, Shots comes before Camera. This matches the provider's
        // newest-first rows: b.png (2) before a.png (1).
        assertEquals(listOf("最近添加", "Shots", "Camera"), (0 until 3).map { folders.row(it).findViewById<TextView>(R.id.tvFolderName).text.toString() })
        folders.row(2).performClick()
        assertEquals(1, grid.adapter!!.itemCount)
        // A single tap picks the picture and finishes the gallery with it as its result.
        grid.row(0).performClick()
        // Hands the gallery's result code and data to the editor under the request that
        // GalleryUI.start made.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        idle()
        @Suppress("UNCHECKED_CAST")
        val picked = (images.adapter as BaseRecyclerAdapter<String>).datas!!
        assertEquals(listOf(DeviceImages.pathOf("DCIM/Camera/a.png")), picked.drop(1))
        // The first entry is the camera photo, whose file received the JPEG written above.
        assertTrue(File(picked[0]).length() > 0)

        images.row(0).findViewById<View>(R.id.ivIcon).performClick()
        val preview = next(edit, PreviewUI::class.java)
        // The preview counts from 1: page 0 reads 1/2 and page 1 reads 2/2.
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tvNum).text.toString())
        preview.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals("2/2", preview.findViewById<TextView>(R.id.tvNum).text.toString())
    }
}
