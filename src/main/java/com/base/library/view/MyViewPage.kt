/*
 * A ViewPager whose swipes can be turned off.
 */
package com.base.library.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 可禁止手势滑动的ViewPager
 */
class MyViewPage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var enableSlide = true

    fun setEnableSlide(enable: Boolean) {
        enableSlide = enable
    }

    /**
     * Both intercept and touch return false when disabled, so a swipe can neither start nor
     * continue; setCurrentItem still changes pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = enableSlide && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = enableSlide && super.onTouchEvent(ev)
}
