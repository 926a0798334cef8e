/*
 * Fragment that builds a DefaultTitleHelper on a title view and passes its left and right clicks
 * to overridable methods. By default, a left click finishes the host and a right click does
 * nothing. setTitleView or setFullTitleView must run after the view exists. Reading titleHelper
 * before either one assigns it throws.
 */
package com.base.library.fragment

import android.view.View
import android.view.ViewGroup

import com.base.library.config.DefaultTitleHelper

/**
 * 带标题的fm
 */
abstract class TitleFm : BaseFm() {
    //默认标题
    lateinit var titleHelper: DefaultTitleHelper
        private set

    private val titleClick = object : DefaultTitleHelper.TitleClickListener {

        override fun leftClick(v: View) {
            this@TitleFm.leftClick(v)
        }

        override fun rightClick(v: View) {
            this@TitleFm.rightClick(v)
        }
    }

    open fun leftClick(v: View) {
        // Closes the host activity.
        context.finish()
    }

    open fun rightClick(v: View) {

    }

    /**
     * 设置全屏标题
     */
    open fun setFullTitleView(titleLayoutId: Int, actionbarId: Int = 0): View {
        val viewGroup = view!!.findViewById<ViewGroup>(titleLayoutId)
        initStatusBarHeight(viewGroup)
        // An actionbarId of 0 skips creating the helper, so titleHelper stays unassigned.
        if (actionbarId != 0) {
            val viewActionBar = view!!.findViewById<View>(actionbarId)
            titleHelper = DefaultTitleHelper(viewActionBar, titleClick)
        }
        return viewGroup
    }

    /**
     * 设置标题
     */
    open fun setTitleView(titleViewId: Int) {
        titleHelper = DefaultTitleHelper(getView(titleViewId), titleClick)
    }
}
