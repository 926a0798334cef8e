/*
 * A LinearLayout of tab buttons where each button's child index is its tab index. Each
 * HomeTabButton added gets a click handler that calls select, which reports reselect, unselect and
 * select to the listener.
 */
package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * 底部标签栏：子控件HomeTabButton的下标即标签下标，点击选中、取消选中、再次选中分别回调
 */
class HomeTabGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: OnCheckedChangeListener? = null

    interface OnCheckedChangeListener {
        fun onSelect(index: Int, button: HomeTabButton? = null)
        fun onUnSelect(index: Int, button: HomeTabButton?)
        fun onReSelect(index: Int, button: HomeTabButton?)
    }

    fun setOnChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Runs for children from XML too, since inflation adds them; other view types get no
        // handler but still take up an index.
        if (child is HomeTabButton) child.setOnClickListener { select(indexOfChild(it)) }
    }

    private fun select(index: Int) {
        val button = getChildAt(index) as HomeTabButton
        // Tapping the already selected tab only reports onReSelect.
        if (button.isSelected) {
            listener?.onReSelect(index, button)
            return
        }
        // Unselect callbacks come before onSelect for the new tab.
        for (i in 0 until childCount) {
            val other = getChildAt(i)
            if (other is HomeTabButton && other.isSelected) {
                other.isSelected = false
                listener?.onUnSelect(i, other)
            }
        }
        button.isSelected = true
        listener?.onSelect(index, button)
    }
}
