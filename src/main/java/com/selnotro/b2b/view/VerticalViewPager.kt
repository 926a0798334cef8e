/*
 * A ViewPager that pages vertically by moving pages with a transformer and swapping touch
 * coordinates; swiping can be turned off.
 */
package com.selnotro.b2b.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 竖直翻页的ViewPager：横向的翻页换成竖向，可禁止滑动
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var enableSlide = true

    init {
        setPageTransformer(true) { page: View, position: Float ->
            page.translationX = page.width * -position
            page.translationY = if (position in -1f..1f) page.height * position else 0f
        }
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun setEnableSlide(enable: Boolean) {
        enableSlide = enable
    }

    /** 交换坐标，让竖直滑动按横向处理 */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        // Scales each axis to the other: on a 1000x2000 view, a touch at (250, 1000) becomes (500,
        // 500).
        val x = ev.y / height * width
        val y = ev.x / width * height
        ev.setLocation(x, y)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!enableSlide) return false
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        // Swapping again restores the event, which children then receive.
        swapXY(ev)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = enableSlide && super.onTouchEvent(swapXY(ev))
}
