/*
 * Shows an hours, minutes and seconds countdown to the next 06:00, measured from a given time of
 * day, using one-second ticks of a CountDownTimer. setTime turns the clock time into the remaining
 * seconds and calls start. start cancels any running timer before creating a new one, and a
 * finished countdown restarts at 24 hours. The timer is cancelled when the view leaves the window.
 */
package com.selnotro.b2b.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.base.library.utils.CommonUtil
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.view_mall_countdown.view.*

class CountdownView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs ) {
        LayoutInflater.from(context).inflate(R.layout.view_mall_countdown, this)
    }

    private var timer : CountDownTimer? = null
    fun setTime(time: String?){
        Log.i("CountdownView", "setTime: $time")
        // A null parse result leaves any running countdown untouched. Example: 22:00:00 gives
        // 79200 s, which is past 6 hours, so the countdown is 108000 - 79200 = 28800 s, eight
        // hours to 06:00 the next day. 04:30:00 gives 16200 s and a 5400 s countdown.
        CommonUtil.parseDate(time, "HH:mm:ss")?.apply {
            val sec = (this.hours * 60 * 60 + this.minutes * 60).toLong() + this.seconds
            if (sec < 6 * 60 * 60) {
                start(6 * 60 * 60 - sec)
            } else {
                start(30 * 60 * 60 - sec)
            }
        }
    }

    /**
     * 设置倒计时
     */
    internal fun start(time: Long) {

        // Cancelling first keeps only one timer writing to the text views.
        stop()

        timer = object : CountDownTimer(time * 1000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                Log.i("CountdownView", "倒计时中: time:$time")
                //小时
                tvHour.text = ("${time / 60 / 60}").let { if (it.toInt() >= 10) it else "0$it" }
                //分
                tvMinute.text = ("${time / 60 % 60}").let { if (it.toInt() >= 10) it else "0$it" }
                //秒
                tvSecond.text = ("${time % 60}").let { if (it.toInt() >= 10) it else "0$it" }
            }

            override fun onFinish() {
                start(24 * 60 * 60)
            }
        }
        timer?.start()
    }

    /**
     * 停止倒计时
     */
    private fun stop() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
