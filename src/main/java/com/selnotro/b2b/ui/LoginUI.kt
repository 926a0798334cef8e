/*
 * Signs a user in with two steps: a server login over HTTP, then a NimUIKit login with the IM id
 * and token the server returns. onClick checks the account, password and application mark before
 * login() posts them. Only a successful server reply reaches imLogin(), which stores the login
 * data and opens the next screen. Coming back from registration with RESULT_OK fills in the
 * account and sets the interest-setting flag that imLogin() checks. The companion start() clears
 * the stored session and finishes the other tracked activities, so it also works as a logout
 * entry.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.library.AppManager
import com.base.library.dialog.MessageDialog
import com.base.library.getLogTag
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.encryption.oneway.MD5Util
import com.base.library.utils.PreferenceUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.LoginBean
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.http.HttpConfig

class LoginUI : MallFullActionbarUI(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_login)
        setNightStatus()
        getTitleHelper().showTitle(true, R.string.mall_ui_login_title)
        getTitleHelper().setLightMode(false)//暗色
        findViewById<TextView>(R.id.btnLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.btnRegister).setOnClickListener(this)
        findViewById<TextView>(R.id.btnForgerPass).setOnClickListener(this)

        // Optional message passed by start(); when start() gets no message the extra is null and
        // no dialog appears.
        val bean = intent.getStringExtra("BEAN")
        if(bean!=null){
            MessageDialog(this).setMessage(bean).show()
        }
    }

    override fun onClick(v: View) {
        // Checks run in order and stop at the first failure: empty account, then empty password,
        // then a missing mark, since login() sends the mark with every request.
        if (v == findViewById<TextView>(R.id.btnLogin)) {
            if (findViewById<EditText>(R.id.etAccount).isEmpty()) {
                showToast(R.string.mall_ui_login_account_edit_hint)
                return
            }
            if (findViewById<EditText>(R.id.etPassword).isEmpty()) {
                showToast(R.string.mall_ui_login_password_edit_hint)
                return
            }
            if (MyApplication.getMark().isNullOrEmpty()) {
                showToast(R.string.mall_ui_login_mark_error)
                return
            }
            login()
        } else if (v == findViewById<TextView>(R.id.btnRegister)) {
            // Started for a result so onActivityResult can fill in the account of a newly
            // registered user.
            openUI(RegisterCode, RegisterUI::class.java)
        } else if (v == findViewById<TextView>(R.id.btnForgerPass)) {
            openUI(ForgetPassUI::class.java)
        }
    }

    /**
     * Set when registration returns; imLogin() sends only that same account to interest settings,
     * so a login with any other account goes to HomeUI.
     */
    private var interestSettingEnable = false //是否跳转兴趣设置
    private var interestSettingAccount: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RegisterCode && resultCode == Activity.RESULT_OK) {

            // A missing extra leaves loginData null, which clears the account field and still sets
            // the flag, with a null account.
            val loginData = data?.getSerializableExtra("LoginData") as LoginBean.LoginData?

            findViewById<EditText>(R.id.etAccount).setText(loginData?.account)

            interestSettingEnable = true
            interestSettingAccount = loginData?.account
        }
    }

    private fun login() {

        val jsonObject = HttpConfig.createJsonParams()
        val account = findViewById<EditText>(R.id.etAccount).text.toString()
        jsonObject.addProperty("account", account)
        // Only the MD5 hash of the typed password is sent.
        val password = MD5Util.md5(findViewById<EditText>(R.id.etPassword).text.toString())
        jsonObject.addProperty("password", password)
        jsonObject.addProperty("mark", MyApplication.getMark())
        dialogJsonHttp(
            true,
            HttpConfig.Login,
            jsonObject,
            { isSuccess, jsonObj ->
                val bean = JsonUtil.getBean(jsonObj, LoginBean::class.java)
                val data = bean?.data
                // imLogin needs a transport success, a parsed bean that passes httpCheck and
                // non-null data; any other case closes the loading dialog and shows the error from
                // the reply.
                if (isSuccess && bean != null && bean.httpCheck() && data != null) {
                    imLogin(data)
                } else {
                    closeLoadingDialog()
                    showErrorToast(jsonObj, bean)
                }
            },
            false
        )
    }


    private fun imLogin(loginData: LoginBean.LoginData) {
        // The loading dialog stays up through the IM login, and each of the three callbacks closes
        // it.
        showLoadingDialog(false, false)

        NimUIKit.login(LoginInfo(loginData.imId, loginData.imToken), object : RequestCallback<LoginInfo> {
            override fun onSuccess(param: LoginInfo) {
                closeLoadingDialog()
                NimUIKit.setAccount(loginData.imId)
                // The session is kept in memory and in preferences under LoginData, the same key
                // that start() clears.
                MyApplication.loginData = loginData
                PreferenceUtils.saveObject(this@LoginUI, "LoginData", loginData)
                if (interestSettingEnable && loginData.account == interestSettingAccount) {
                    InterestSettingUI.start(this@LoginUI)
                } else {
                    HomeUI.start(this@LoginUI)
                }
            }

            override fun onFailed(code: Int) {
                closeLoadingDialog()
                showToast(R.string.mall_ui_login_error)
                LogUtil.e(getLogTag(), "云信登录失败: code:$code")
            }

            override fun onException(exception: Throwable) {
                closeLoadingDialog()
                showToast(R.string.mall_ui_login_error)
                LogUtil.e(getLogTag(), "云信登录失败: exception:$exception")
            }
        })
    }

    companion object {

        const val RegisterCode = 1

        fun start(context: Context, message: String? = null) {
            // Clears the in-memory and stored session and resets the personal type to Buyer before
            // opening the login screen.
            MyApplication.loginData = null
            MyApplication.setCurrentPersonalType(PersonalType.Buyer)
            PreferenceUtils.saveObject(context, "LoginData", null)
            val intent = Intent(context, LoginUI::class.java)
            intent.putExtra("BEAN",message)
            context.startActivity(intent)
            // The new LoginUI is started first, then every tracked activity that is not a LoginUI
            // is finished.
            AppManager.getActivitys().forEach {
                if (it !is LoginUI) {
                    it.finish()
                }
            }
        }
    }

}
