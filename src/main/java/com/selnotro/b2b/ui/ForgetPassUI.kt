package com.selnotro.b2b.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.base.library.bean.BaseBean
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.CheckUtil
import com.base.library.utils.JsonUtil
import com.base.library.encryption.oneway.MD5Util
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.ui_mall_forget_pass.*

class ForgetPassUI : MallFullActionbarUI(), View.OnClickListener {
    // Holds the running resend countdown, or null when none is running; onFinish clears it and
    // onDestroy cancels it.
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_forget_pass)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_forget_pass_title)
        btnFind.setOnClickListener(this)
        btnVerifyCode.setOnClickListener(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer update the button once the screen is gone.
        timer?.cancel()
    }

    override fun onClick(v: View) {
        // Requesting a code checks the phone's format as well as emptiness, so the request goes
        // out only for a number that CheckUtil.isPhone accepts.
        if (v == btnVerifyCode) {
            if (etPhone.isEmpty()) {
                showToast(R.string.mall_ui_register_phone_edit_hint)
                return
            }
            if (!CheckUtil.isPhone(etPhone.text)) {
                showToast(R.string.mall_ui_register_phone_error)
                return
            } else {
                getVerifyCode()
            }
        } else if (v == btnFind) {
            // The reset path checks only that phone, code and password are non-empty; the phone
            // format is left for the server to judge.
            if (etPhone.isEmpty()) {
                showToast(R.string.mall_ui_register_phone_edit_hint)
                return
            }
            if (etCode.isEmpty()) {
                showToast(R.string.mall_ui_register_code_edit_hint)
                return
            }
            if (etPassword.isEmpty()) {
                showToast(R.string.mall_ui_register_password_edit_hint)
                return
            }
            resetPass()
        }
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        val obj = JsonObject()
        obj.addProperty("account", etPhone.text.toString())
        obj.addProperty("type", 1)

        dialogJsonHttp(true, "https://api.mall.example/api/Member/SendVerifyCode", obj,
                { isSuccess: Boolean, result: String ->
                    val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                    // Success needs all three checks: the request succeeded, the reply parsed into
                    // a BaseBean, and httpCheck passes; otherwise the raw result and the possibly
                    // null bean go to showErrorToast.
                    if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                        showToast(baseBean.getMessage())
                        // The countdown starts only after the server accepts the send, so a failed
                        // send leaves the button usable.
                        verifyCountStart()
                    } else {
                        showErrorToast(result, baseBean)
                    }
                })
    }

    /**
     * 重新获取验证码 逻辑
     */
    private fun verifyCountStart() {
        // Disabled at once so a second tap cannot send another request before the first tick
        // arrives.
        btnVerifyCode.setClickable(false)
        // Runs for 60000 ms in 1000 ms steps; with 42500 ms left, the label shows 42, since
        // integer division drops the remainder.
        timer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnVerifyCode.setClickable(false)
                btnVerifyCode.setText(String.format(getString(R.string.mall_ui_register_verify_code_count), millisUntilFinished / 1000))
            }

            override fun onFinish() {
                btnVerifyCode.setClickable(true)
                btnVerifyCode.setText(getString(R.string.mall_ui_register_verify_code))
                // Clearing the field means onDestroy has no finished timer to cancel.
                timer = null
            }
        }
        timer?.start()
    }

    /**
     * 重设密码
     *
     * @Parameter [account, password, code]
     */
    private fun resetPass() {
        val obj = JsonObject()
        obj.addProperty("account", etPhone.text.toString())
        // The password is sent as the MD5Util.md5 digest of the typed text, not as the text
        // itself.
        obj.addProperty("password", MD5Util.md5(etPassword.text.toString()))
        obj.addProperty("code", etCode.text.toString())

        dialogJsonHttp(true, "https://api.mall.example/api/Member/ForgetPassword", obj,
                { isSuccess: Boolean, result: String ->
                    val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                    if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                        showToast(baseBean.getMessage())
                        // The screen closes only on success; on failure it stays open so the user
                        // can correct the input.
                        finish()
                    } else {
                        showErrorToast(result, baseBean)
                    }
                })
    }
}
