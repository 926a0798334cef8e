/*
 * Alters NestedScrollView touch handling once its single child is scrolled to the bottom. There,
 * an upward finger movement of more than 10 pixels from the touch-down point is taken away from
 * the children and then left unhandled. onTouchEvent compares against the down position that
 * onInterceptTouchEvent records.
 */
package com.selnotro.b2b.view

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent

class OverNestedScrollView : NestedScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var dy = 0f
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_DOWN -> {dy = ev.y}
            MotionEvent.ACTION_MOVE -> {
                if (dy - ev.y > 10){
                    val childAt = getChildAt(0)
                    // The bottom counts as reached when the child's measured height is no greater
                    // than scrollY plus the visible height, e.g. 2000 <= 1200 + 800.
                    if(childAt.measuredHeight <= scrollY + height){
                        return true
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if(ev.action == MotionEvent.ACTION_MOVE){
            if (dy - ev.y > 10){
                val childAt = getChildAt(0)
                if(childAt.measuredHeight <= scrollY + height){
                    // Returning false here skips NestedScrollView's own scrolling for this move.
                    return false
                }
            }
        }
        return super.onTouchEvent(ev)
    }
}
