/*
 * Covers account creation and recovery screens opened from the login screen, with the test server
 * generating SMS codes that server.lastCode reads back. Registration is checked through the
 * verify-code countdown, the stored nickname and the app's login data. It is also checked through
 * the result the register screen hands back to login. Password reset is proven by logging in with
 * the new password. The last test walks the refusals in order, each surfacing as a toast. Some
 * refusals come before any request (empty phone, empty code), others from the server (used phone,
 * wrong code, unknown phone).
 */
package com.selnotro.b2b.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.LoginBean
import com.selnotro.b2b.ui.ForgetPassUI
import com.selnotro.b2b.ui.InterestSettingUI
import com.selnotro.b2b.ui.LoginUI
import com.selnotro.b2b.ui.RegisterUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Register with an SMS code, reset the password. */
class RegisterTest : AppTestBase() {
    /**
     * A number the server does not yet know; BUYER is the already registered account, which is why
     * the two are used for the opposite cases.
     */
    private val phone = "13900000009"

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun registerWithSmsCodeOpensInterests() {
        val login = start(LoginUI::class.java)
        login.click(R.id.btnRegister)
        val register = next(login, RegisterUI::class.java)
        register.type(R.id.etPhone, phone)
        register.click(R.id.btnVerifyCode)
        val button = register.findViewById<TextView>(R.id.btnVerifyCode)
        // The button shows a seconds countdown once a code was requested and stays unclickable
        // until it ends.
        await("the countdown") { button.text.endsWith("秒后重新获取") }
        assertFalse(button.isClickable)
        register.type(R.id.etCode, server.lastCode(phone)!!)
        register.type(R.id.etPassword, "new123")
        register.type(R.id.etUserName, "新采购")
        register.click(R.id.btnRegister)
        awaitNext(register, InterestSettingUI::class.java)
        assertEquals(phone, MyApplication.loginData!!.account)
        assertEquals("新采购", server.mall.memberByAccount(phone)!!.get("nickName").asString)
        // Advancing the main looper 61 seconds runs the countdown out, after which the button text
        // and clickability are restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(register.getString(R.string.mall_ui_register_verify_code), button.text.toString())
        assertTrue(button.isClickable)
    }

    @Test
    fun registrationHandedBackToLoginGoesToInterestsAfterLogin() {
        val login = start(LoginUI::class.java)
        login.click(R.id.btnRegister)
        // The register screen is not driven here. Its RESULT_OK with a LoginData extra is replayed
        // directly into login, which must copy the account into the account field.
        val request = shadowOf(login).nextStartedActivity
        val data = LoginBean.LoginData().apply { account = BUYER }
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("LoginData", data))
        assertEquals(BUYER, login.findViewById<TextView>(R.id.etAccount).text.toString())
        login.type(R.id.etPassword, "buyer123")
        login.click(R.id.btnLogin)
        awaitNext(login, InterestSettingUI::class.java)
    }

    @Test
    fun resetPasswordThenLoginWithIt() {
        val login = start(LoginUI::class.java)
        login.click(R.id.btnForgerPass)
        val reset = next(login, ForgetPassUI::class.java)
        reset.type(R.id.etPhone, BUYER)
        reset.click(R.id.btnVerifyCode)
        // Unlike registration there is no countdown to wait on, so the test polls the server until
        // it has issued a code.
        await("the code") { server.lastCode(BUYER) != null }
        reset.type(R.id.etCode, server.lastCode(BUYER)!!)
        reset.type(R.id.etPassword, "fresh456")
        reset.click(R.id.btnFind)
        await("the reset") { reset.isFinishing }
        // Logging in with the new password proves the reset was stored on the server.
        login(BUYER, "fresh456")
    }

    @Test
    fun emptyFieldsUsedPhoneAndWrongCodeAreRefused() {
        val login = start(LoginUI::class.java)
        login.click(R.id.btnRegister)
        val register = next(login, RegisterUI::class.java)
        // With the phone field empty the code request is refused locally, and the hint string is
        // shown as a toast.
        register.click(R.id.btnVerifyCode)
        assertEquals(register.getString(R.string.mall_ui_register_phone_edit_hint), toast())
        register.type(R.id.etPhone, BUYER)
        register.click(R.id.btnVerifyCode)
        // A registered number is refused by the server, whose message reaches the user as a toast.
        await("the server's answer") { ShadowToast.showedToast("该手机号已注册") }
        register.type(R.id.etPhone, phone)
        register.click(R.id.btnVerifyCode)
        await("the code") { server.lastCode(phone) != null }
        // A code that differs from the one issued makes the server reject the registration.
        register.type(R.id.etCode, "000000")
        register.type(R.id.etPassword, "new123")
        register.type(R.id.etUserName, "新采购")
        register.click(R.id.btnRegister)
        await("the server's answer") { ShadowToast.showedToast("验证码错误") }
        // The login screen is still alive beneath the register screen, so it can open the reset
        // screen directly.
        login.click(R.id.btnForgerPass)
        val reset = next(login, ForgetPassUI::class.java)
        reset.type(R.id.etPhone, phone)
        // Submitting with an empty code is refused locally with the code hint toast.
        reset.click(R.id.btnFind)
        assertEquals(reset.getString(R.string.mall_ui_register_code_edit_hint), toast())
        reset.click(R.id.btnVerifyCode)
        // Reset needs a registered number, so the server refuses the fresh one.
        await("the server's answer") { ShadowToast.showedToast("该手机号未注册") }
    }
}
