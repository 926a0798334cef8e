/*
 * Drops a click that comes less than INTERVAL ms after the last accepted one; clicks at 1000, 1500
 * and 1900 ms give pass, drop, pass, because only accepted clicks reset lastClick.
 */
package com.base.library.config

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击代理：短时间内的重复点击只响应第一次
 */
class OnMultiClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (lastClick != 0L && now - lastClick < INTERVAL) return
        lastClick = now
        listener.onClick(v)
    }

    companion object {
        const val INTERVAL = 800L
    }
}
