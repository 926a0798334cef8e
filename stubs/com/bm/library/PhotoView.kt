// Stand-in for com.bm.library.PhotoView (not served here): an ImageView that, once enable() is called,
// zooms with two fingers (1x to 4x), pans while zoomed, resets on a double tap and still reports a
// single tap as a click. Only the members the app calls.
package com.bm.library

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private var zoomEnabled = false
    private var zoom = 1f
    private var lastRawX = 0f
    private var lastRawY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setZoom(zoom * detector.scaleFactor)
            return true
        }
    })

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            setZoom(1f)
            return true
        }
    })

    /** Turns the zoom gestures on. */
    fun enable() {
        zoomEnabled = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        tapDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw coordinates: the view's own ones move with its translation.
                if (zoom > 1f && event.pointerCount == 1 && !scaleDetector.isInProgress) {
                    val maxX = width * (zoom - 1f) / 2f
                    val maxY = height * (zoom - 1f) / 2f
                    translationX = (translationX + event.rawX - lastRawX).coerceIn(-maxX, maxX)
                    translationY = (translationY + event.rawY - lastRawY).coerceIn(-maxY, maxY)
                }
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
        }
        // While zoomed in, a pager around the image must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f || event.pointerCount > 1)
        return true
    }

    private fun setZoom(value: Float) {
        zoom = value.coerceIn(1f, 4f)
        scaleX = zoom
        scaleY = zoom
        if (zoom == 1f) {
            translationX = 0f
            translationY = 0f
        }
    }
}
