// Stand-in for com.shihang.pulltorefresh.PullRecyclerView (no registry serves it): pull to refresh
// (support SwipeRefreshLayout) and load more at the list's end around the served yanzhenjie
// SwipeMenuRecyclerView, with an optional empty view. Only the members the app calls.
package com.shihang.pulltorefresh

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class PullRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface PullListener {
        /** [page] is 1 for a refresh, else the page after the last one loaded. */
        fun onLoadData(isRefresh: Boolean, page: Int)
    }

    private val refreshLayout = SwipeRefreshLayout(context)

    @get:JvmName("swipeRecyclerViewProperty")
    val swipeRecyclerView: SwipeMenuRecyclerView = SwipeMenuRecyclerView(context)

    fun getSwipeRecyclerView(): SwipeMenuRecyclerView = swipeRecyclerView

    @get:JvmName("getPullListenerProperty")
    @set:JvmName("setPullListenerProperty")
    var pullListener: PullListener? = null

    fun setPullListener(listener: PullListener?) {
        pullListener = listener
    }

    /** The app's adapter (not the header/footer wrapper). */
    @get:JvmName("getAdapterProperty")
    @set:JvmName("setAdapterProperty")
    var adapter: RecyclerView.Adapter<*>?
        get() = contentAdapter()
        set(value) = setAdapter(value, null)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val emptyContainer = FrameLayout(context)
    private val footer = FrameLayout(context)
    private val footerText = TextView(context)
    private var emptyView: View? = null
    private var observedAdapter: RecyclerView.Adapter<*>? = null
    private val emptyObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateViews()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateViews()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateViews()
    }

    private var loadMoreEnabled = true
    private var refreshing = false
    private var loadingMore = false
    private var loadMoreFailed = false
    private var hasMore = true
    private var showNoMore = false
    private var page = 1
    private var requestedPage = 1

    /** True from the start of a refresh until loadFinish/loadError/pullRefreshing(false). */
    val isRefreshing: Boolean
        get() = refreshing

    init {
        swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        refreshLayout.addView(swipeRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        footerText.setPadding(pad, pad, pad, pad)
        footerText.gravity = Gravity.CENTER
        footerText.setTextColor(Color.GRAY)
        footerText.visibility = View.GONE
        footer.addView(footerText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        emptyContainer.layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        footer.layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        swipeRecyclerView.addFooterView(emptyContainer)
        swipeRecyclerView.addFooterView(footer)

        refreshLayout.setOnRefreshListener { startRefresh() }
        swipeRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A new drag after a failed load-more may try again.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) loadMoreFailed = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE) checkLoadMore()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) checkLoadMore()
            }
        })
    }

    fun setPullEnable(pullRefresh: Boolean, pullLoadMore: Boolean) {
        refreshLayout.isEnabled = pullRefresh
        loadMoreEnabled = pullLoadMore
        updateViews()
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) = setAdapter(adapter, null)

    /** [emptyView] is shown below any header views while the adapter has no items. */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?, emptyView: View?) {
        observedAdapter?.unregisterAdapterDataObserver(emptyObserver)
        emptyContainer.removeAllViews()
        this.emptyView = emptyView
        if (emptyView != null) {
            (emptyView.parent as? ViewGroup)?.removeView(emptyView)
            val lp = emptyView.layoutParams
            emptyContainer.addView(emptyView, when (lp) {
                null -> LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                is MarginLayoutParams -> LayoutParams(lp)
                else -> LayoutParams(lp)
            })
        }
        adapter?.registerAdapterDataObserver(emptyObserver)
        observedAdapter = adapter
        swipeRecyclerView.adapter = adapter
        updateViews()
    }

    /** true: shows the refresh spinner and asks the listener for page 1; false: ends a refresh. */
    fun pullRefreshing(refreshing: Boolean) {
        if (!refreshing) {
            endRefresh()
            return
        }
        if (this.refreshing) return
        this.refreshing = true
        refreshLayout.isRefreshing = true
        // Posted, so a listener set right after this call still gets the refresh.
        mainHandler.post { if (this.refreshing) notifyRefresh() }
    }

    /** Ends a load; [hasNext] says whether more pages can be loaded, [showNoMore] shows a "no more" footer when not. */
    fun loadFinish(isRefresh: Boolean, hasNext: Boolean, showNoMore: Boolean = false) {
        if (isRefresh) {
            page = 1
            endRefresh()
        } else {
            page = requestedPage
        }
        loadingMore = false
        loadMoreFailed = false
        hasMore = hasNext
        this.showNoMore = showNoMore
        updateViews()
    }

    fun loadError(isRefresh: Boolean) {
        if (isRefresh) {
            endRefresh()
        } else {
            loadingMore = false
            loadMoreFailed = true
        }
        updateViews()
    }

    private fun startRefresh() {
        refreshing = true
        notifyRefresh()
    }

    private fun notifyRefresh() {
        loadMoreFailed = false
        val listener = pullListener
        if (listener == null) endRefresh() else listener.onLoadData(true, 1)
    }

    private fun endRefresh() {
        refreshing = false
        refreshLayout.isRefreshing = false
    }

    private fun contentAdapter(): RecyclerView.Adapter<*>? =
        (swipeRecyclerView.adapter as? SwipeAdapterWrapper)?.originAdapter ?: swipeRecyclerView.adapter

    private fun checkLoadMore() {
        if (!loadMoreEnabled || !hasMore || loadingMore || refreshing || loadMoreFailed) return
        val listener = pullListener ?: return
        if ((contentAdapter()?.itemCount ?: 0) == 0) return
        // At the end once the last item is shown (a grid's scroll range is only an estimate).
        val lm = swipeRecyclerView.layoutManager as? LinearLayoutManager
        if (lm != null && lm.findLastVisibleItemPosition() < lm.itemCount - 1 - swipeRecyclerView.footerItemCount) return
        if (lm == null && swipeRecyclerView.canScrollVertically(1)) return
        loadingMore = true
        requestedPage = page + 1
        updateViews()
        listener.onLoadData(false, requestedPage)
    }

    private fun updateViews() {
        val count = contentAdapter()?.itemCount ?: 0
        // Inside the list only the children are hidden: their wrap-content holders then take no room.
        emptyView?.visibility = if (count == 0) View.VISIBLE else View.GONE
        val text = when {
            count == 0 || !loadMoreEnabled -> null
            loadingMore -> "正在加载…"
            loadMoreFailed -> "加载失败，上拉重试"
            !hasMore && showNoMore -> "没有更多了"
            else -> null
        }
        footerText.text = text
        footerText.visibility = if (text == null) View.GONE else View.VISIBLE
    }
}
