/*
 * Base activity that adds status bar styling, one reusable loading dialog, JSON HTTP helpers and
 * runtime permission requests. The HTTP helpers wrap the caller's lambda in an HttpCallBack and
 * hand HttpManager either the dialog from showLoadingDialog or null. A pending permission handler
 * is kept in mHandler from requestPermission until onRequestPermissionsResult, so only one request
 * should be in flight at a time.
 */
package com.base.library.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.base.library.R
import com.base.library.config.StatusBarConfig
import com.base.library.dialog.LoadingDialog
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.permission.PermissionHandler
import com.base.library.permission.PermissionUtils
import com.base.library.showToast
import com.google.gson.JsonObject

/**
 * 扩展权限、loadingdialog
 */
open class BaseUI : AppCompatActivity(), StatusBarConfig {

    var timeOut = 10000L

    /** ------------------------- 状态栏 ----------------------   */

    override fun setNightStatus() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Assigning systemUiVisibility replaces every flag: this sets only the
            // light-status-bar flag, and setDayStatus clears all flags with 0, both only on API
            // 23+.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun setDayStatus() {
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = 0
        }
    }

    override fun initStatusBarHeight(viewGroup: ViewGroup) {
        super.initStatusBarHeight(viewGroup)
    }

    override fun setApi19TransparentStatusBar() {
        // Acts only on API 21 and above; the flag lets the window paint the status bar so that the
        // default_statusBar color shows.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = getResColor(R.color.default_statusBar)
        }
    }

    override fun setStatusBgColor(color: Int) {
        // color is a color resource id, resolved by the activity's own getColor on API 23+ and
        // through ContextCompat on API 21–22; below 21 nothing happens.
        if (Build.VERSION.SDK_INT >= 23)
            window.statusBarColor = getColor(color)
        else if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = getResColor(color)
        }
    }

    private var loadingDialog: LoadingDialog? = null

    fun dialogJsonHttp(backCancelEnable: Boolean, url: String, params: JsonObject?, callback: (success: Boolean, result: String) -> Unit, needClose: Boolean = true, requestTime: Long = timeOut) {
        // The dialog is opened or reused before the request starts and is passed to HttpManager
        // together with the caller's timeout.
        var dialog = showLoadingDialog(backCancelEnable, needClose)
        HttpManager.httpDialogJsonRequest(dialog, this, url, params, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                callback.invoke(success, result)
            }
        }, requestTime)
    }

    /** 回调写在最后（尾随lambda）的调用形式 */
    fun dialogJsonHttp(backCancelEnable: Boolean, url: String, params: JsonObject?, needClose: Boolean = true, requestTime: Long = timeOut, response: (success: Boolean, result: String) -> Unit) =
            dialogJsonHttp(backCancelEnable, url, params, response, needClose, requestTime)

    fun jsonHttp(url: String, params: JsonObject?, requestTime: Long = timeOut, response: (success: Boolean, result: String) -> Unit) =
            jsonHttp(url, params, response, requestTime)

    fun jsonHttp(url: String, params: JsonObject?, callback: (success: Boolean, result: String) -> Unit, requestTime: Long = timeOut) {
        // A null dialog means this request shows no loading dialog.
        HttpManager.httpDialogJsonRequest(null, this, url, params, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                callback.invoke(success, result)
            }
        }, requestTime)
    }


    fun showLoadingDialog(backCancelEnable: Boolean, needClose: Boolean = true, outCancelEnable: Boolean = false, message: String? = null): LoadingDialog {
        // There is one dialog per activity, created on first use and then reused. Each call
        // reapplies every setting, and show() is skipped when the dialog is already visible, so
        // repeated calls do not open a second one.
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog!!.run {
            resetCancelListener()
            setCanceledOnTouchOutside(outCancelEnable)
            setCancelable(backCancelEnable)
            setNeedCloseEnable(needClose)
            setMessage(message)
            if (!isShowing) show()
        }
        return loadingDialog as LoadingDialog
    }

    fun getShowingLoadingDialog(): LoadingDialog? {
        // Returns null if no dialog was ever created or if it is hidden.
        if (loadingDialog != null && loadingDialog!!.isShowing) return loadingDialog
        return null
    }


    fun closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.cancel()
        }

    }

    /** ---------------------- 权限 ----------------------   */
    fun getResColor(color: Int): Int {
        return ContextCompat.getColor(this, color)
    }

    fun openUI(ui: Class<*>) {
        startActivity(Intent(this, ui))
    }

    fun openUI(requestCode: Int, ui: Class<*>) {
        startActivityForResult(Intent(this, ui), requestCode)
    }

    fun showPermissonDialog(message: String) {
        // The dialog cannot be dismissed by back or by an outside touch. Its positive button opens
        // this app's system details settings page and then dismisses the dialog.
        AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("去开启") { di, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                    startActivity(intent)
                    di.dismiss()
                }
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show()
    }

    private var mHandler: PermissionHandler? = null

    /**
     * 已有权限时直接回调，否则发起申请，结果在onRequestPermissionsResult中处理
     */
    fun requestPermission(permissions: Array<String>, handler: PermissionHandler) {
        // When PermissionUtils reports the permissions already held, the handler runs at once and
        // no system request is made.
        if (PermissionUtils.hasSelfPermissions(this, *permissions))
            handler.onGranted()
        else {
            // Only one handler is kept, so a second request made before the first result replaces
            // it; request code 1 is used every time.
            mHandler = handler
            ActivityCompat.requestPermissions(this, permissions, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode is not checked. The stored handler takes the next result and is then
        // dropped, so a later result of another request does not reach it.
        val handler = mHandler ?: return
        mHandler = null
        // Order of outcomes: accepted grants call onGranted. Otherwise, if a rationale can still
        // be shown, onDenied runs. Otherwise comes the never-ask case, where a false return from
        // onNeverAsk shows the settings toast.
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            handler.onGranted()
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, *permissions)) {
                handler.onDenied()
            } else {
                if (!handler.onNeverAsk())
                    showToast(this, "权限已被拒绝,请在设置-应用-权限中打开相关权限")
            }
        }
    }

}
