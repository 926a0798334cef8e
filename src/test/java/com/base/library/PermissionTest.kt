/*
 * Drives BaseUI.requestPermission for the camera permission with a handler that records which
 * callback ran. The system dialog is replaced by either granting the permission beforehand or
 * calling onRequestPermissionsResult directly with code 1, always after the request was made. The
 * recorded names show that a denial counts as never-ask unless a rationale should be shown, and
 * that a handler gets no result once it has been answered.
 */
package com.base.library

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** BaseUI.requestPermission and the result's branches. */
@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val permissions = arrayOf(Manifest.permission.CAMERA)
    private val ui = Robolectric.buildActivity(BaseUI::class.java).setup().get()
    /**
     * Holds the callbacks in the order they ran; each test instance starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    /**
     * onNeverAsk's return value decides whether the default toast is skipped: false shows it, true
     * suppresses it.
     */
    private fun handler(neverAskHandled: Boolean) = object : PermissionHandler() {
        override fun onGranted() { calls.add("granted") }
        override fun onDenied() { calls.add("denied") }
        override fun onNeverAsk(): Boolean { calls.add("neverAsk"); return neverAskHandled }
    }

    @Test
    fun heldPermissionIsGrantedAtOnce() {
        // With the permission already held, the request answers onGranted at once, with no result
        // to feed.
        shadowOf(ui.application).grantPermissions(*permissions)
        ui.requestPermission(permissions, handler(false))
        assertEquals(listOf("granted"), calls)
    }

    @Test
    fun resultGoesToTheWaitingHandler() {
        ui.requestPermission(permissions, handler(false))
        // The system must have been asked for exactly the camera permission.
        assertEquals(permissions.toList(), shadowOf(ui).lastRequestedPermission.requestedPermissions.toList())
        // Code 1 is the code this test expects BaseUI's own request to carry.
        ui.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("granted"), calls)
    }

    @Test
    fun deniedNeverAskShowsTheDefaultToastUnlessHandled() {
        ui.requestPermission(permissions, handler(false))
        // Without a rationale flag, which the shadow reports as false by default, a denial is
        // taken as never-ask.
        ui.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("neverAsk"), calls)
        assertEquals("权限已被拒绝,请在设置-应用-权限中打开相关权限", ShadowToast.getTextOfLatestToast())

        // Clearing the toasts makes a null latest toast prove that the second, handled round
        // showed none.
        ShadowToast.reset()
        ui.requestPermission(permissions, handler(true))
        ui.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deniedWithRationaleCallsOnDenied() {
        // With a rationale to show, the denial is an ordinary one and goes to onDenied instead of
        // onNeverAsk.
        shadowOf(ui.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        ui.requestPermission(permissions, handler(false))
        ui.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("denied"), calls)
    }

    @Test
    fun anAnsweredHandlerMissesAFragmentsLaterResult() {
        ui.requestPermission(permissions, handler(false))
        // This answer completes the first handler, so it should receive nothing further.
        ui.onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val fragment = Fragment()
        ui.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        fragment.requestPermissions(permissions, 2)
        // The fragment's request code is read back from the shadow, so the result carries whatever
        // code the fragment's request actually used.
        ui.onRequestPermissionsResult(shadowOf(ui).lastRequestedPermission.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("granted"), calls)
    }
}
