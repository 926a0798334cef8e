/*
 * Checks the settings flow from the mine tab: the about screen's service button starts a dial
 * intent, and logout opens login. Logout also clears both the app's login data and the IM status.
 * The second test forces a return to login in two ways: by clearing the server's tokens, and by an
 * IM kick-out. For each, the started intent is captured and replayed into a new login screen so
 * the message dialog it shows can be checked.
 */
package com.selnotro.b2b.account

import android.content.Intent
import android.widget.TextView
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.StatusCode
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.AboutUI
import com.selnotro.b2b.ui.LoginUI
import com.selnotro.b2b.ui.SettingUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, about and logout; an invalid token or an IM kick-out sends the user back to login. */
class SettingTest : AppTestBase() {
    @Test
    fun aboutDialsTheServicePhoneAndLogoutOpensLogin() {
        val home = login()
        // Tapping the R.id.back view inside the mine tab is what opens the settings screen here.
        home.mineTab().tap(R.id.back)
        val setting = next(home, SettingUI::class.java)
        setting.click(R.id.btnAbout)
        val about = next(setting, AboutUI::class.java)
        about.click(R.id.btnClientService)
        var dial: Intent? = null
        // The dial intent may start later than the click, so it is captured inside the poll.
        await("the dialer") { dial = shadowOf(about).nextStartedActivity; dial != null }
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        assertEquals("tel:400-800-8866", dial!!.dataString)
        setting.click(R.id.btnLogout)
        next(setting, LoginUI::class.java)
        assertNull(MyApplication.loginData)
        assertEquals(StatusCode.UNLOGIN, ImCloud.status())
    }

    /**
     * Starts login with the intent the app fired and checks that its dialog shows [message] and
     * that nobody is logged in.
     */
    private fun loginShows(message: Int, intent: Intent) {
        val login = start(LoginUI::class.java, intent)
        assertEquals(login.getString(message), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMsg).text)
        assertNull(MyApplication.loginData)
    }

    @Test
    fun forgottenTokenAndKickOutOpenLoginWithTheMessage() {
        var home = login()
        // Clearing the server's tokens makes the next authenticated request fail as if the token
        // were invalid.
        server.mall.tokens.clear()
        // Opening the mine tab sends such a request, which triggers the redirect to login.
        home.mineTab()
        var intent: Intent? = null
        await("the login screen") { intent = shadowOf(home).nextStartedActivity; intent?.component?.className == LoginUI::class.java.name }
        loginShows(R.string.mall_token_invalid, intent!!)
        home = login()
        ImCloud.kickOut()
        await("the login screen") { intent = shadowOf(home).nextStartedActivity; intent?.component?.className == LoginUI::class.java.name }
        loginShows(R.string.mall_kickout, intent!!)
    }
}
