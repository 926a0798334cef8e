/*
 * Puts an inflated title bar into the support action bar's custom view slot and routes its left
 * and right clicks to overridable methods. Either setup method must run before titleHelper is
 * read, because that is the only place the property is assigned. Both methods throw when the theme
 * gives no action bar.
 */
package com.base.library.ui

import android.os.Build
import android.support.v7.app.ActionBar
import android.view.LayoutInflater
import android.view.View
import com.base.library.R
import com.base.library.config.DefaultTitleHelper

open class ActionBarUI : BaseUI() {


    /**
     * 显示默认titlebar，背景为resId
     */
    fun setDefaultActionBarBg(resId: Int) {
        // supportActionBar is null when the theme has no action bar, and the elvis branch then
        // throws instead of leaving titleHelper unset.
        supportActionBar?.run {
            if (Build.VERSION.SDK_INT >= 21)
                elevation = 0f
            setDisplayShowHomeEnabled(false)
            setDisplayShowCustomEnabled(true)
            // The bar is inflated with no parent, so the MATCH_PARENT params passed to
            // setCustomView below decide its size.
            val mTitleBar = LayoutInflater.from(this@ActionBarUI).inflate(R.layout.title_theme, null)
            titleHelper = DefaultTitleHelper(mTitleBar, titleClick)
            // resId is a resource id (color or drawable), not an ARGB value.
            titleHelper.actionBar.setBackgroundResource(resId)
            val param = ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            setCustomView(titleHelper.actionBar, param)
        } ?: throw Exception("ActionBarUI Theme 错误")

    }


    /**
     * 显示actionbar并且自定义
     */
    @Throws(Throwable::class)
    fun setActionBarLayout(layoutId: Int) {
        supportActionBar?.run {
            if (Build.VERSION.SDK_INT >= 21)
                elevation = 0f
            setDisplayShowHomeEnabled(false)
            setDisplayShowCustomEnabled(true)
            val mTitleBar = LayoutInflater.from(this@ActionBarUI).inflate(layoutId, null)
            titleHelper = DefaultTitleHelper(mTitleBar, titleClick)
            val param = ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            setCustomView(titleHelper.actionBar, param)
        } ?: throw Exception("ActionBarUI Theme 错误")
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
            this@ActionBarUI.leftClick(v)
        }

        override fun rightClick(v: View) {
            this@ActionBarUI.rightClick(v)
        }
    }

    /**
     * The default left action closes the activity, while rightClick does nothing unless
     * overridden.
     */
    open fun leftClick(v: View) {
        finish()
    }

    open fun rightClick(v: View) {
    }

}
