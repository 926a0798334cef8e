/*
 * Status bar setup for screens; initStatusBarHeight pads a bar so its content sits below the
 * status bar.
 */
package com.base.library.config

import android.view.ViewGroup

/**
 * 状态栏设置
 */
interface StatusBarConfig {
    fun setApi19TransparentStatusBar()
    fun setStatusBgColor(color: Int)
    fun setDayStatus()
    fun setNightStatus()

    /** 给标题栏加上状态栏的高度，内容留在状态栏下方 */
    fun initStatusBarHeight(viewGroup: ViewGroup) {
        val res = viewGroup.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Each call adds the platform status_bar_height again, or 0 if absent; a fixed 144px bar
        // with a 72px status bar grows to 216px, while match_parent and wrap_content are negative
        // and keep their size.
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        viewGroup.setPadding(viewGroup.paddingLeft, viewGroup.paddingTop + height, viewGroup.paddingRight, viewGroup.paddingBottom)
        if (viewGroup.layoutParams != null && viewGroup.layoutParams.height > 0) viewGroup.layoutParams.height += height
    }
}
