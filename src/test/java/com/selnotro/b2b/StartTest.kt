/*
 * Starts WelcomeUI from the package's launcher intent and checks where it routes. The tests grant
 * the three storage and phone permissions, or feed a denial directly. With no saved login the
 * screen opens LoginUI and a push mark is set; with a saved login it opens HomeUI; after a denial
 * it shows a dialog and opens neither. No backend is started here.
 */
package com.selnotro.b2b

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.selnotro.b2b.ui.HomeUI
import com.selnotro.b2b.ui.LoginUI
import com.selnotro.b2b.ui.WelcomeUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app starts from its launcher intent: WelcomeUI asks for permissions, then routes by the saved login. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

    /**
     * The launcher intent is taken from the package manager, as a launcher would, and setup() runs
     * create through resume.
     */
    private fun launch() = Robolectric.buildActivity(WelcomeUI::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    @Test
    fun launcherOpensLoginWhenNotLoggedInAndPushGivesTheMark() {
        // The manifest's launcher activity must be WelcomeUI, or launch() would be testing a
        // different entry point.
        assertEquals(WelcomeUI::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        shadowOf(app).grantPermissions(*permissions)
        val welcome = launch()
        // Idling runs the work posted during start before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginUI::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
        // LoginTest shows that a login is refused while the mark is null, so start-up has to set
        // one.
        assertFalse(MyApplication.getMark().isNullOrEmpty())
    }

    @Test
    fun savedLoginOpensHome() {
        // An empty LoginData saved and read back is enough to count as a saved login.
        val data = com.selnotro.b2b.bean.LoginBean.LoginData()
        com.base.library.utils.PreferenceUtils.saveObject(app, "LoginData", data)
        MyApplication.loginData = com.base.library.utils.PreferenceUtils.getObject(app, "LoginData") as com.selnotro.b2b.bean.LoginBean.LoginData?
        shadowOf(app).grantPermissions(*permissions)
        val welcome = launch()
        assertEquals(HomeUI::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun deniedPermissionsShowTheSettingsDialog() {
        // No permissions are granted, and the denial for all three is fed with code 1.
        val welcome = launch()
        welcome.onRequestPermissionsResult(1, permissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertNotNull(ShadowDialog.getLatestDialog())
        // An intent was started, but it names no component, so neither LoginUI nor HomeUI opened.
        assertNull(shadowOf(welcome).nextStartedActivity.component)
    }
}
