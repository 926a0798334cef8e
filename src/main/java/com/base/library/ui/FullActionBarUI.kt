/*
 * Full-screen activity whose top bar is part of the content view, not the system action bar, with
 * a DefaultTitleHelper wrapping the view with id defaultActionBar. Either setHasFullBar or
 * setDefaultFullBarBg must run before titleHelper is read. Both set the helper to light mode, call
 * titleGoneAll() on it and route its clicks to leftClick and rightClick.
 */
package com.base.library.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.base.library.R
import com.base.library.config.DefaultTitleHelper

/**
 * 全屏布局，顶部带自定义标题栏
 */
open class FullActionBarUI : FullUI() {

    fun setHasFullBar(fullBar: ViewGroup, layoutId: Int) {
        super.setContentView(layoutId)
        setApi19TransparentStatusBar()
        initStatusBarHeight(fullBar)
        val actionbar = fullBar.findViewById<View>(R.id.defaultActionBar)
        titleHelper = DefaultTitleHelper(actionbar, titleClick)
        titleHelper.setLightMode(true)
        titleHelper.titleGoneAll()
    }

    fun setDefaultFullBarBg(bgColor: Int, layoutId: Int) {
        // bgColor is a resource id and is applied only to the bar layout's root, which is what
        // setContentView returns.
        val rootView = setContentView(R.layout.title_full_actionbar, layoutId)
        rootView.setBackgroundResource(bgColor)
        setApi19TransparentStatusBar()
        val mTitleBar = rootView.findViewById<View>(R.id.defaultActionBar)

        titleHelper = DefaultTitleHelper(mTitleBar, titleClick)
        titleHelper.setLightMode(true)

        titleHelper.titleGoneAll()
    }


    fun setContentView(fullBarLayout: Int, layoutId: Int): View {

        // The bar is inflated with no parent, so its root layout_ attributes are dropped and
        // addView gives it the default params of a vertical LinearLayout. The page is then
        // inflated directly into rootView, below the bar.
        val linearRoot = LayoutInflater.from(this).inflate(fullBarLayout, null)
        val rootView = LinearLayout(this)
        rootView.orientation = LinearLayout.VERTICAL
        rootView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        rootView.addView(linearRoot)
        LayoutInflater.from(this).inflate(layoutId, rootView, true)

        super.setContentView(rootView)

        // This runs after the views are attached; setDayStatus then clears any system UI flags.
        initStatusBarHeight(linearRoot as ViewGroup)
        setDayStatus()
        return linearRoot
    }


    /**
     * 会使用默认的导航栏，必须调用才生效
     */
    @get:JvmName("titleHelper")
    lateinit var titleHelper: DefaultTitleHelper
        private set

    fun getTitleHelper() = titleHelper

    private val titleClick: DefaultTitleHelper.TitleClickListener = object : DefaultTitleHelper.TitleClickListener {
        override fun leftClick(v: View) {
            this@FullActionBarUI.leftClick(v)
        }

        override fun rightClick(v: View) {
            this@FullActionBarUI.rightClick(v)
        }
    }

    open fun leftClick(v: View) {
        finish()
    }

    open fun rightClick(v: View) {
    }
}
