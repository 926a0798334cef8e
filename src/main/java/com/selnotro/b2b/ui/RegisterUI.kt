/*
 * Runs the registration screen. The register button checks the phone, code, password and nickname
 * fields, then sends them with the password MD5-hashed. On a valid response it logs into NimUIKit
 * with the returned IM id and token, stores the login data and calls InterestSettingUI.start. The
 * verify-code button requests a code for the phone number and, once the server accepts, runs a
 * 60-second countdown that keeps the button unclickable. The countdown timer is the only mutable
 * field and is cancelled in onDestroy.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.library.getLogTag
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.utils.CheckUtil
import com.base.library.utils.JsonUtil
import com.base.library.encryption.oneway.MD5Util
import com.base.library.utils.PreferenceUtils
import com.google.gson.JsonObject
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.LoginBean
import com.selnotro.b2b.http.HttpConfig

/**
 * 注册界面
 */
class RegisterUI : MallFullActionbarUI(), View.OnClickListener {

    /**
     * Holds the running verification countdown so onDestroy can cancel it. It is set back to null
     * when the countdown finishes.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_register)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_register_title)
        titleHelper.setLightMode(false)

        findViewById<TextView>(R.id.btnRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.btnVerifyCode).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops later ticks from writing to the views of a destroyed activity.
        timer?.cancel()
    }

    /**
     * The clicked button is found by comparing v with each looked-up view. For register, empty
     * checks run in the order phone, code, password, username, then the phone format is checked.
     * The first failure shows its toast and returns. The verify-code path checks only the phone.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.btnRegister)) {
            if (findViewById<EditText>(R.id.etPhone).isEmpty()) {
                showToast(this, R.string.mall_ui_register_phone_edit_hint)
                return
            }
            if (findViewById<EditText>(R.id.etCode).isEmpty()) {
                showToast(this, R.string.mall_ui_register_code_edit_hint)
                return
            }
            if (findViewById<EditText>(R.id.etPassword).isEmpty()) {
                showToast(this, R.string.mall_ui_register_password_edit_hint)
                return
            }
            if (findViewById<EditText>(R.id.etUserName).isEmpty()) {
                showToast(this, R.string.mall_ui_register_username_edit_hint)
                return
            }
            // The format check runs only after every field is non-empty, so an empty phone gets
            // the hint toast, not the format-error toast.
            if (!CheckUtil.isPhone(findViewById<EditText>(R.id.etPhone).text)) {
                showToast(this, R.string.mall_ui_register_phone_error)
                return
            }
            register()
        } else if (v == findViewById<TextView>(R.id.btnVerifyCode)) {
            if (findViewById<EditText>(R.id.etPhone).isEmpty()) {
                showToast(this, R.string.mall_ui_register_phone_edit_hint)
                return
            }
            if (!CheckUtil.isPhone(findViewById<EditText>(R.id.etPhone).text)) {
                showToast(this, R.string.mall_ui_register_phone_error)
                return
            }
            getVerifyCode()
        }
    }

    /**
     * 注册
     */
    private fun register() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("account", findViewById<EditText>(R.id.etPhone).text.toString())
        // The MD5 hash of the password is sent instead of the typed text.
        params.addProperty("password", MD5Util.md5(findViewById<EditText>(R.id.etPassword).text.toString()))
        params.addProperty("code", findViewById<EditText>(R.id.etCode).text.toString())
        params.addProperty("nickName", findViewById<EditText>(R.id.etUserName).text.toString())
        params.addProperty("regPlatform", 1)
        dialogJsonHttp(
            true,
            HttpConfig.Register,
            params,
            { isSuccess: Boolean, jsonData: String ->
                val loginBean = JsonUtil.getBean(jsonData, LoginBean::class.java)
                // All four conditions must hold, and a non-null data is required because imLogin
                // dereferences it. On success the loading dialog is not closed here. imLogin takes
                // it over, and each of its callback paths closes it.
                if (isSuccess && loginBean != null && loginBean.httpCheck() && loginBean.data != null) {
                    imLogin(loginBean)
                } else {
                    closeLoadingDialog()
                    showErrorToast(jsonData, loginBean)
                }
            },
            false)
    }

    /**
     * IM登录
     */
    private fun imLogin(loginBean: LoginBean) {
        // Shows the loading dialog for the IM login step.
        showLoadingDialog(false, false)
        // The check before imLogin is called guarantees this is non-null.
        val loginData = loginBean.data!!
        NimUIKit.login(LoginInfo(loginData.imId, loginData.imToken), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                closeLoadingDialog()

                NimUIKit.setAccount(loginData.imId)
                // The login data is cached in the application and saved under the "LoginData"
                // preference key before the next screen starts.
                MyApplication.setLoginData(loginData)
                PreferenceUtils.saveObject(this@RegisterUI, "LoginData", loginData)
                InterestSettingUI.start(this@RegisterUI)
            }

            override fun onFailed(code: Int) {
                imLoginError(loginData)
            }

            override fun onException(exception: Throwable) {
                imLoginError(loginData)
            }

            // Registration already succeeded when this runs. The toast shows the registration
            // response's message. The login data is returned to the caller with RESULT_OK under
            // the "LoginData" extra, and then the screen finishes.
            private fun imLoginError(loginData: LoginBean.LoginData) {
                closeLoadingDialog()
                showToast(this@RegisterUI, loginBean.getMessage())
                val intent = Intent()
                intent.putExtra("LoginData", loginData)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        val params = JsonObject()
        params.addProperty("account", findViewById<EditText>(R.id.etPhone).text.toString())
        params.addProperty("type", 2)
        dialogJsonHttp(
            true,
            HttpConfig.SendVerifyCode,
            params,
            { isSuccess: Boolean, jsonData: String ->
                val baseBean = JsonUtil.getBean(jsonData, BaseBean::class.java)
                // The countdown starts only when the server accepts the request. On any failure
                // the button stays clickable.
                if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                    showToast(this, baseBean.getMessage())
                    verifyCountStart()
                } else {
                    showErrorToast(jsonData, baseBean)
                }
            })

    }

    private fun verifyCountStart() {
        val btnVerifyCode = findViewById<TextView>(R.id.btnVerifyCode)
        // Disabled right away, so it cannot be clicked again before the first tick.
        btnVerifyCode.isClickable = false
        // The countdown runs 60000 ms with a tick every 1000 ms. The label shows whole seconds
        // left: 59500 ms divides to 59.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.i(getLogTag(this@RegisterUI), "计时打印:" + millisUntilFinished)
                findViewById<TextView>(R.id.btnVerifyCode).isClickable = false
                findViewById<TextView>(R.id.btnVerifyCode).text =
                    String.format(getString(R.string.mall_ui_register_verify_code_count), (millisUntilFinished / 1000))
            }

            override fun onFinish() {
                btnVerifyCode.isClickable = true
                btnVerifyCode.text = getString(R.string.mall_ui_register_verify_code)
                // Clearing the field means onDestroy finds no timer to cancel.
                timer = null
            }
        }
        timer?.start()
    }
}
