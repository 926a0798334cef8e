/*
 * Logs in through LoginUI against the backend. One test checks the account, token and saved login
 * after a success. The other walks the checks in order: empty account, empty password, missing
 * push mark, then the server's refusal of a wrong password, each answered by its own toast.
 */
package com.selnotro.b2b.account

import com.base.library.utils.PreferenceUtils
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.LoginUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Log in with account, MD5 password and the push mark. */
class LoginTest : AppTestBase() {
    @Test
    fun loginOpensHomeAndSavesTheLogin() {
        login()
        assertEquals(BUYER, MyApplication.loginData!!.account)
        assertNotNull(MyApplication.loginData!!.token)
        assertNotNull(PreferenceUtils.getObject(app, "LoginData"))
    }

    @Test
    fun emptyFieldsMissingMarkAndWrongPasswordAreRefused() {
        val login = start(LoginUI::class.java)
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.mall_ui_login_account_edit_hint), ShadowToast.getTextOfLatestToast())
        login.type(R.id.etAccount, BUYER)
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.mall_ui_login_password_edit_hint), ShadowToast.getTextOfLatestToast())
        login.type(R.id.etPassword, "wrong")
        // The mark is cleared only for this click and restored before the next, so the fourth
        // click gets past the mark check and reaches the server.
        val mark = MyApplication.mark
        MyApplication.mark = null
        login.click(R.id.btnLogin)
        assertEquals(login.getString(R.string.mall_ui_login_mark_error), ShadowToast.getTextOfLatestToast())
        MyApplication.mark = mark
        login.click(R.id.btnLogin)
        // The server answers on another thread, so the toast is awaited.
        await("the server's answer") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        // A refused login must leave no login data behind.
        assertEquals(null, MyApplication.loginData)
    }
}
