/*
 * Checks the Mine tab of HomeUI after logging in to the backend. Each test opens the tab through
 * mine(), which waits for the member's name as the sign that the index has loaded. The tests cover
 * the counters and badges, the screens the entries open, the avatar flow from the gallery result
 * through the crop result to the upload and the displayed image, switching to the show identity
 * and back, and a seller whose pull and switch fail while the server is stopped.
 */
package com.selnotro.b2b.account

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.SingleRequest
import com.lanbetec.library.event.ImagesEvent
import com.lanbetec.library.ui.GalleryUI
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.HomeUI
import com.selnotro.b2b.ui.MyDataUI
import com.selnotro.b2b.ui.OrderListUI
import com.selnotro.b2b.ui.SettingUI
import com.selnotro.b2b.ui.ShopCarUI
import com.shihang.pulltorefresh.view.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The Mine tab, change the avatar, switch identity. */
class MineTest : AppTestBase() {

    /**
     * A non-empty tvName is taken as the sign that the member index answer has been applied to the
     * tab.
     */
    private fun HomeUI.mine(): View {
        val mine = mineTab()
        await("the member index") { mine.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return mine
    }

    /**
     * Returns the TextView itself, not its text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun mineTabShowsCountersBadgesAndOpensItsEntries() {
        // The collection is added for M1 before logging in, so the first index load already counts
        // it.
        server.mall.collections.add(backend.obj("id" to "CLx", "memberId" to "M1", "type" to "1", "headerId" to server.mall.goods[0].get("goodsId").asString))
        val home = login()
        val mine = home.mine()
        assertEquals("张采购", mine.text(R.id.tvName).text)
        assertEquals("1", mine.text(R.id.tvCollectedWaresNum).text)
        // For this buyer's data the receive badge shows 1 and is visible, while the unpaid badge
        // is gone.
        assertEquals("1", mine.text(R.id.tvReceiveNum).text)
        assertEquals(View.VISIBLE, mine.text(R.id.tvReceiveNum).visibility)
        assertEquals(View.GONE, mine.text(R.id.tvUnPayNum).visibility)
        mine.tap(R.id.btnEditInfo)
        // next asserts that MyDataUI was started and builds it, consuming that intent.
        next(home, MyDataUI::class.java)
        mine.tap(R.id.btnUnReceive)
        val orders = shadowOf(home).nextStartedActivity
        assertEquals(OrderListUI::class.java.name, orders.component!!.className)
        assertEquals(OrderType.UnReceive, orders.getSerializableExtra("TYPE"))
        // On this tab, back opens SettingUI and rightImage opens the cart.
        mine.tap(R.id.back)
        assertEquals(SettingUI::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        mine.tap(R.id.rightImage)
        assertEquals(ShopCarUI::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        mine.tap(R.id.btnIdentitySwitch)
        // For the buyer account, the switch only shows the seller toast.
        assertEquals(home.getString(R.string.fm_mine_toast_seller), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun avatarPickedCroppedUploadedAndSaved() {
        val home = login()
        val mine = home.mine()
        mine.tap(R.id.ivAvatar)
        ShadowDialog.getLatestDialog().window!!.decorView.firstList().tap(1) // 相册
        val gallery = shadowOf(home).nextStartedActivity
        assertEquals(GalleryUI::class.java.name, gallery.component!!.className)
        // A real 64 by 48 PNG in external storage gives the crop step a file to read.
        val picked = File(Environment.getExternalStorageDirectory(), "DCIM/picked.png").also { it.parentFile!!.mkdirs() }.also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }
        val event = ImagesEvent().singleEnable(true).also { it.singlePath = picked.path }
        // The gallery answers with RESULT_FIRST_USER and a single-image ImagesEvent under "Event".
        shadowOf(home).receiveResult(gallery, Activity.RESULT_FIRST_USER, Intent().putExtra("Event", event))
        val crop = shadowOf(home).nextStartedActivity
        // The crop intent's URI path is the file's place in external storage under an /external
        // prefix.
        assertEquals("/external/DCIM/picked.png", crop.data!!.path)
        val out = crop.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!! // the crop writes its square here
        // Stripping that prefix from the output URI gives the file the crop would write; a 48 by
        // 48 square stands for the cropped image.
        ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", File(Environment.getExternalStorageDirectory(), out.path!!.removePrefix("/external/")))
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, out))
        // The uploaded file's key, which starts with images/, is awaited as the member's headIcon.
        await("the new avatar saved") { server.mall.member("M1")!!.get("headIcon").asString.startsWith("images/") }
        val key = server.mall.member("M1")!!.get("headIcon").asString
        assertTrue(server.mall.files[key]!!.isNotEmpty())
        val avatar = mine.findViewById<ImageView>(R.id.ivAvatar) // the URL of Glide's request for it
        // Glide keeps its request in the ImageView's tag, and its private model field holds the
        // URL being loaded.
        val model = SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }
        await("the new avatar shown") { model.get(avatar.tag as SingleRequest<*>).toString().endsWith("/$key") }
    }

    @Test
    fun showUserSwitchesToShowAndBack() {
        // The show account can switch to the show identity and back.
        val home = login(SHOW, "show123")
        val mine = home.mine()
        mine.tap(R.id.btnIdentitySwitch)
        await("the show identity") { MyApplication.currentPersonalType == PersonalType.Show }
        assertEquals(home.getString(R.string.fm_mine_switchover_buyer), mine.text(R.id.btnIdentitySwitch).text)
        // The show identity hides the Home tab and collections and shows the Store tab; storeId S3
        // comes from the switch.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabHome).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabStore).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.myCollectLayout).visibility)
        assertEquals("S3", MyApplication.loginData!!.storeId)
        mine.tap(R.id.btnIdentitySwitch)
        await("the buyer identity") { MyApplication.currentPersonalType == PersonalType.Buyer }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabHome).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabStore).visibility)
    }

    @Test
    fun sellerPullAndSwitchBackEndWhenTheServerIsDown() {
        val home = login(SELLER, "seller123")
        val mine = home.mine()
        mine.tap(R.id.btnIdentitySwitch)
        await("the seller identity") { MyApplication.currentPersonalType == PersonalType.Seller }
        // With the server stopped, both the pull and the switch back must fail.
        server.stop()
        val pull = mine.findViewById<SwipeRefreshLayout>(R.id.pullLayout)
        pull.pullRefreshing(true, true)
        await("the failed pull to end") { !pull.isRefreshing }
        // Clearing the toasts first means any toast now comes from the failed switch.
        ShadowToast.reset()
        mine.tap(R.id.btnIdentitySwitch)
        await("the failed switch") { ShadowToast.getLatestToast() != null }
        assertEquals(View.VISIBLE, pull.visibility) // the seller's numbers stay shown
        assertEquals(PersonalType.Seller, MyApplication.currentPersonalType)
    }
}
