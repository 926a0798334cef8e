/*
 * A progress dialog with an optional message line; needClose tells HttpManager whether to dismiss
 * it when a request finishes.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中对话框，可带文字；needClose为false时请求结束后不自动关闭
 */
class LoadingDialog(context: Context) : Dialog(context) {
    var needClose = true
        private set
    /**
     * Visible but empty until setMessage is called.
     */
    private val tvMessage = TextView(context)

    init {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding is in pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(tvMessage)
        })
    }

    fun setNeedCloseEnable(needClose: Boolean) {
        this.needClose = needClose
    }

    fun setMessage(message: String?) {
        tvMessage.text = message
        tvMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Removes any cancel listener, such as the one HttpManager sets to cancel its call when the
     * dialog is cancelled.
     */
    fun resetCancelListener() {
        setOnCancelListener(null)
    }
}
