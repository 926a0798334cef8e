// Stand-in for com.shihang.pulltorefresh.view.SwipeRefreshLayout (no registry serves it): the support
// library's SwipeRefreshLayout with the members the app calls (its own OnRefreshListener,
// pullRefreshing and setRefreshResult).
package com.shihang.pulltorefresh.view

import android.content.Context
import android.util.AttributeSet

class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.support.v4.widget.SwipeRefreshLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
    }

    private var listener: OnRefreshListener? = null

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
        super.setOnRefreshListener(if (listener == null) null else android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener { listener.onRefresh() })
    }

    /** Shows or hides the spinner; with [notify] a start also calls the listener, as a pull does. */
    fun pullRefreshing(refreshing: Boolean, notify: Boolean) {
        if (refreshing && isRefreshing) return
        isRefreshing = refreshing
        if (refreshing && notify) listener?.onRefresh()
    }

    /** Ends the refresh; [success] only tells how it ended. */
    fun setRefreshResult(success: Boolean) {
        isRefreshing = false
    }
}
