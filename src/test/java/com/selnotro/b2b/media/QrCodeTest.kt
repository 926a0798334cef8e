/*
 * Checks the member's own QR code and the scanning of codes in pictures picked from the system
 * gallery. Native graphics mode gives bitmaps real pixels, so the shown code can be drawn and
 * decoded and generated codes can be read back. scanFromGallery is the shared path: open the
 * scanner, expect a pick intent, return the image's media Uri and let the scanner decode it.
 */
package com.selnotro.b2b.media

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.base.library.encryption.symmetric.DESUtil
import com.google.zxing.decode.BitmapDecoder
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.MyQrCodeUI
import com.selnotro.b2b.ui.QrCodeResultUI
import com.selnotro.b2b.ui.QrCodeUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.UserDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import javax.crypto.Cipher

/** My QR code; scanning a QR code picked from the gallery. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeTest : AppTestBase() {
    /**
     * DES-encrypts text with the key shown. The store test puts this output into the code, and the
     * scanner turns the encrypted "20,S2" into store S2.
     */
    private fun encrypt(text: String) = DESUtil.des(text, "CHANGEME", Cipher.ENCRYPT_MODE)!!

    /** Picks the device image [uri] in the system picker QrCodeUI opens. */
    private fun scanFromGallery(uri: android.net.Uri): QrCodeUI {
        val scan = start(QrCodeUI::class.java)
        scan.click(R.id.rightText)
        // The scanner's right-hand button must launch ACTION_PICK, and the image Uri comes back as
        // the result's data.
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        return scan
    }

    @Test
    fun myQrCodeShowsTheMembersCodeThatOpensTheirCard() {
        login(SELLER, "seller123")
        val ui = start(MyQrCodeUI::class.java)
        val qr = ui.findViewById<ImageView>(R.id.ivQrCode)
        await("the QR image") { qr.drawable != null }
        assertEquals("华南电子批发商行", ui.findViewById<TextView>(R.id.tvName).text)
        // Draws the displayed drawable at its intrinsic size into a bitmap and decodes that
        // bitmap, so the check covers the code actually shown.
        val shown = Bitmap.createBitmap(qr.drawable.intrinsicWidth, qr.drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        qr.drawable.setBounds(0, 0, shown.width, shown.height)
        qr.drawable.draw(Canvas(shown))
        val text = BitmapDecoder(ui).getRawResult(shown)!!.text

        QrCodeResultUI.start(ui, text)
        val result = next(ui, QrCodeResultUI::class.java)
        // The result screen opens a screen with ID set to "im" followed by the seller's account.
        assertEquals("im$SELLER", shadowOf(result).nextStartedActivity.getStringExtra("ID"))
    }

    @Test
    fun aStoreCodePickedFromTheGalleryOpensTheStore() {
        DeviceImages.install()
        val uri = DeviceImages.add("DCIM/Camera", "store.png", DeviceImages.qr(encrypt("20,S2")), 1)
        login()
        val scan = scanFromGallery(uri)
        // A recognised store code finishes the scanner and passes through the result screen to the
        // store page with ID S2.
        assertTrue(scan.isFinishing)
        val result = next(scan, QrCodeResultUI::class.java)
        val store = shadowOf(result).nextStartedActivity
        assertEquals(StoreDetailsUI::class.java.name, store.component!!.className)
        assertEquals("S2", store.getStringExtra("ID"))
    }

    @Test
    fun plainCodesShowTheirTextAndPicturesWithoutACodeAreRefused() {
        DeviceImages.install()
        // Unencrypted text appears as is on the result screen, which stays open.
        val plain = DeviceImages.add("DCIM/Camera", "plain.png", DeviceImages.qr("hello 10,x"), 2)
        // An all-white picture holds no code, so the scanner shows a failure toast and stays open.
        val none = DeviceImages.add("DCIM/Camera", "none.png", Bitmap.createBitmap(IntArray(96 * 96) { Color.WHITE }, 96, 96, Bitmap.Config.ARGB_8888), 3)
        login()
        val result = next(scanFromGallery(plain), QrCodeResultUI::class.java)
        assertEquals("hello 10,x", result.findViewById<TextView>(R.id.tvResult).text.toString())
        assertTrue(!result.isFinishing)

        val scan = scanFromGallery(none)
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast())
        assertTrue(!scan.isFinishing)
    }
}
