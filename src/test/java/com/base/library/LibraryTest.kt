/*
 * Checks base-library pieces under Robolectric, each test building its views on one BaseUI
 * activity. JUnit makes a new instance for each test method, so every test gets a fresh activity
 * in the ui field. The tests cover the grid decoration's offsets in a horizontal grid with a
 * footer, MatchingTextView given an empty key, the MD5 of a file against that of a string, and the
 * request code GalleryManager's picker is started with.
 */
package com.base.library

import android.Manifest
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.base.library.config.decoration.AdapterSupplement
import com.base.library.config.decoration.GridDecoration
import com.base.library.encryption.oneway.MD5Util
import com.base.library.ui.BaseUI
import com.base.library.view.MatchingTextView
import com.lanbetec.library.GalleryManager
import com.selnotro.b2b.account.firstList
import com.selnotro.b2b.account.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Base-library pieces that no screen of the app reaches with these inputs. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    /**
     * setup() takes the activity through create, start and resume, so views built on it have a
     * themed context.
     */
    private val ui = Robolectric.buildActivity(BaseUI::class.java).setup().get()

    @Test
    fun horizontalGridSpacesFullColumnsAndLeavesTheFooterOut() {
        val list = RecyclerView(ui)
        // Two spans in a horizontal grid are two rows, so the four content items fill two columns
        // of two and the footer at position 4 starts a third column.
        val grid = GridLayoutManager(ui, 2, GridLayoutManager.HORIZONTAL, false)
        list.layoutManager = grid
        // The 30 between columns is split into 15 on each facing side and the outer edges get the
        // border of 5, so the first column reads 5 to 15 and the second 15 to 5.
        list.addItemDecoration(GridDecoration(ui).setDivider(30, 30).setBorder(5))
        // The decoration learns which positions are header, content and footer from
        // AdapterSupplement, so these counts must add up to getItemCount: 0 + 4 + 1 = 5.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterSupplement {
            override val contentCount = 4
            override val headerCount = 0
            override val footerCount = 1
            override fun getItemCount() = 5
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(ui).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // With no window to run a layout pass, the list is measured and laid out by hand before
        // any offsets exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        // The layout manager's decoration widths hold what the item decoration returned as left
        // and right offsets for each item.
        val sides = (0 until 5).map { list.findViewHolderForAdapterPosition(it)!!.itemView.let { v -> grid.getLeftDecorationWidth(v) to grid.getRightDecorationWidth(v) } }
        // two columns of two share the 30 between them; the footer keeps the list's own offsets
        assertEquals(listOf(5 to 15, 5 to 15, 15 to 5, 15 to 5, 0 to 5), sides)
    }

    @Test
    fun matchingTextShowsNewTextForAnEmptyKey() {
        val view = MatchingTextView(ui)
        view.setMatchingText("蓝牙耳机", "耳机")
        // After a highlighted match, an empty key must leave plain new text, with nothing of the
        // earlier text kept.
        view.setMatchingText("丝绸", "")
        assertEquals("丝绸", view.text.toString())
    }

    @Test
    fun fileDigestKeepsItsLeadingZero() {
        // writeText writes UTF-8, so the file holds the same bytes as the string and the two
        // digests must agree character for character.
        val file = File.createTempFile("md5", ".txt").apply { deleteOnExit(); writeText("27") }
        assertEquals(MD5Util.md5("27"), MD5Util.md5(file))
    }

    @Test
    fun galleryMenuAnswersTheLatestCaller() {
        // Granting the three permissions beforehand lets the menu tap lead straight to a started
        // activity in the test.
        shadowOf(ui.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val fragment = Fragment()
        // commitNow attaches the fragment synchronously, so it is added before the menu is shown
        // for it.
        ui.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val gallery = GalleryManager(ui, object : GalleryManager.GalleryListener {
            override fun photoResult(tag: Any?, path: String) {}
        })
        // Shows the menu for a fragment or for none, taps its second item and returns the request
        // code the activity was started with; nextStartedActivityForResult removes that entry, so
        // each call reads its own start.
        fun pickFromGallery(from: Fragment?): Int {
            gallery.showMenuDialog(from)
            ShadowDialog.getLatestDialog().window!!.decorView.firstList().tap(1) // 相册
            return shadowOf(ui).nextStartedActivityForResult.requestCode
        }
        // A start made through a fragment has FragmentActivity pack the fragment's index into the
        // upper bits of the request code, so it differs from 101.
        assertNotEquals(101, pickFromGallery(fragment))
        // the activity's own request code: GalleryUI answers the activity, not the earlier fragment
        assertEquals(101, pickFromGallery(null))
    }
}
