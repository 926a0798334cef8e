/*
 * Switches a screen between a loading indicator, a failure message and its content by setting the
 * visibility of these views. The loading animation starts with the loading text and stops when
 * failure is shown. Tapping the failure text calls the optional ReloadListener.
 */
package com.base.library.controller

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.TextView
import com.base.library.R

/**
 *@function          : 加载处理，重新加载实现
 **/

class LoadingHelper(private val loadingLayout: View, // 最外层loading布局
                    private val contentView: View, // 没有加载之前展示的布局，即初始化数据成功后再显示的布局

                    private val listener: ReloadListener? = null) {
    private val tvLoading: TextView = loadingLayout.findViewById(R.id.tvLoading)
    private val layoutFailure: TextView = loadingLayout.findViewById(R.id.layout_failure)
    /**
     * The top compound drawable of tvLoading (index 1) must be an AnimationDrawable, or
     * construction throws ClassCastException.
     */
    private val loadingAnim: AnimationDrawable = tvLoading.compoundDrawables[1] as AnimationDrawable
    var isLoading: Boolean = false
    var isSuccess: Boolean = false

    fun showLoadingView(loading: String = "正在加载") {
        contentView.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
        layoutFailure.visibility = View.GONE
        tvLoading.visibility = View.VISIBLE
        tvLoading.text = loading
        loadingAnim.start()
    }

    fun showFailureView(error: String = "加载失败") {
        loadingAnim.stop()
        contentView.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
        tvLoading.visibility = View.GONE
        layoutFailure.visibility = View.VISIBLE
        layoutFailure.text = error
        // The click listener is set again each time failure is shown; with no ReloadListener a tap
        // does nothing.
        layoutFailure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.reload()
            }
        })
    }

    fun showContentView() {
        contentView.visibility = View.VISIBLE
        loadingLayout.visibility = View.GONE
    }

    abstract class ReloadListener {
        abstract fun reload()
    }
}
