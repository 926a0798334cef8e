/*
 * Base fragment that logs each lifecycle step, inflates the layout a subclass names and then calls
 * the subclass's initViews. In onCreateView it stores the host activity as a BaseUI, and the
 * string, color and status bar helpers all go through that stored host. When the view is
 * destroyed, HTTP requests tagged with this fragment are cancelled. The tab callbacks are empty
 * defaults, so subclasses override only the ones they need.
 */
package com.base.library.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.base.library.config.StatusBarConfig
import com.base.library.http.HttpManager
import com.base.library.logTag
import com.base.library.ui.BaseUI
import com.base.library.utils.LogUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup

/***
 *
 * 各个fm基类
 *
 */

abstract class BaseFm : Fragment(),

    HomeTabGroup.OnCheckedChangeListener,
    StatusBarConfig {
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.i("FmLifeCycle ", "$logTag: onCreate(${hashCode()})")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        LogUtil.i("FmLifeCycle ", "$logTag: onCreateView(${hashCode()})")
        // The host activity must be a BaseUI, or this cast throws. Until this line runs, any
        // member that reads context throws an uninitialized-property error.
        context = activity as BaseUI
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.i("FmLifeCycle ", "$logTag: onViewCreated(${hashCode()})")
        // This runs after inflation has finished, so initViews can use getView and requireView.
        initViews()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        LogUtil.i("FmLifeCycle ", "$logTag: onDestroyView(${hashCode()})")
        // The fragment itself is the tag, so requests started with this tag are cancelled along
        // with the view.
        HttpManager.cancelHttpWithTag(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        LogUtil.i("FmLifeCycle ", "$logTag: onDestroy(${hashCode()})")
        super.onDestroy()
    }

    lateinit var context: BaseUI

    /**
     * This throws a NullPointerException if called before onCreateView or after onDestroyView.
     */
    fun requireView(): View = view!!

    abstract fun getLayout(): Int
    abstract fun initViews()

    /**
     * The caller's expected type sets T. A wrong type fails with a ClassCastException where the
     * result is used.
     */
    fun <T : View> getView(viewId: Int): T = view!!.findViewById(viewId)

    /**
     * An id of 0 gives an empty string instead of a resource lookup.
     */
    fun getStr(strId: Int): String = if (strId == 0) "" else context.resources.getString(strId)

    fun getColor(color: Int) = ContextCompat.getColor(context, color)

    override fun setApi19TransparentStatusBar() = context.setApi19TransparentStatusBar()

    override fun setStatusBgColor(color: Int) = context.setStatusBgColor(color)

    override fun setDayStatus() = context.setDayStatus()

    override fun setNightStatus() = context.setNightStatus()

    override fun initStatusBarHeight(viewGroup: ViewGroup) = super.initStatusBarHeight(viewGroup)

    /**
     * These do nothing by default.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {}

    override fun onUnSelect(index: Int, button: HomeTabButton?) {}

    override fun onReSelect(index: Int, button: HomeTabButton?) {}

}
