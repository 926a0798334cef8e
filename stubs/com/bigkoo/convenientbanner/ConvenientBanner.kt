// Stand-in for com.bigkoo.convenientbanner.ConvenientBanner (not served here): a looping, auto-turning
// banner of pages on a horizontal RecyclerView that snaps page by page, with a row of indicator
// images. The inner list carries the id resource named "cbLoopViewPager" when the app defines one
// (the app looks it up as a RecyclerView). Only the members the app calls.
package com.bigkoo.convenientbanner

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder

/**
 * Shows pages in a loop on a horizontal RecyclerView that snaps one page at a time. The adapter
 * reports size × 1000 items whenever there are two or more pages and binds position modulo size;
 * setPages starts at size × 500, so three pages give 3000 items, start at 1500 and select dot 1500
 * % 3 = 0. The page dots are rebuilt by setPages and setPageIndicator, but only when there are at
 * least two pages and two drawables, and they are refreshed whenever scrolling goes idle.
 * startTurning advances one page every 4000 ms, and touching the banner pauses this. The creator
 * must be set through setPages before any page is created.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val pager = RecyclerView(context)
    private val pagerLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val snapHelper = PagerSnapHelper()
    private val indicator = LinearLayout(context)
    private var creator: CBViewHolderCreator? = null
    private var datas: List<T> = emptyList()
    private var indicatorRes: IntArray? = null
    private var turning = false
    private val turnTask = object : Runnable {
        override fun run() {
            if (!turning || datas.size < 2) return
            val current = currentPosition()
            if (current != RecyclerView.NO_POSITION) pager.smoothScrollToPosition(current + 1)
            postDelayed(this, TURN_DELAY)
        }
    }

    init {
        val id = resources.getIdentifier("cbLoopViewPager", "id", context.packageName)
        pager.id = if (id != 0) id else View.generateViewId()
        pager.layoutManager = pagerLayoutManager
        pager.adapter = PageAdapter()
        snapHelper.attachToRecyclerView(pager)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateIndicator()
            }
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(CENTER_HORIZONTAL)
            bottomMargin = dp(8)
        })
    }

    fun setPages(holderCreator: CBViewHolderCreator, datas: List<T>?): ConvenientBanner<T> {
        creator = holderCreator
        this.datas = datas ?: emptyList()
        pager.adapter?.notifyDataSetChanged()
        // Starts mid-way in the looped range, so the user can page both ways.
        pagerLayoutManager.scrollToPosition(if (this.datas.size > 1) this.datas.size * (LOOPS / 2) else 0)
        buildIndicator()
        return this
    }

    /** [ids]: drawable of an unselected page dot, then of the selected one. */
    fun setPageIndicator(ids: IntArray): ConvenientBanner<T> {
        indicatorRes = ids
        buildIndicator()
        return this
    }

    fun startTurning(): ConvenientBanner<T> {
        turning = true
        removeCallbacks(turnTask)
        postDelayed(turnTask, TURN_DELAY)
        return this
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turnTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // No turning while a finger is on the banner.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(turnTask)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (turning) postDelayed(turnTask, TURN_DELAY)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (turning) {
            removeCallbacks(turnTask)
            postDelayed(turnTask, TURN_DELAY)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnTask)
        super.onDetachedFromWindow()
    }

    private fun currentPosition(): Int {
        val view = snapHelper.findSnapView(pagerLayoutManager) ?: return RecyclerView.NO_POSITION
        return pager.getChildAdapterPosition(view)
    }

    private fun buildIndicator() {
        indicator.removeAllViews()
        val res = indicatorRes ?: return
        if (datas.size < 2 || res.size < 2) return
        for (i in datas.indices) {
            indicator.addView(ImageView(context).apply {
                setPadding(dp(3), 0, dp(3), 0)
                setImageResource(res[0])
            })
        }
        updateIndicator()
    }

    private fun updateIndicator() {
        val res = indicatorRes ?: return
        if (indicator.childCount == 0 || datas.isEmpty()) return
        val position = currentPosition()
        val selected = if (position == RecyclerView.NO_POSITION) 0 else position % datas.size
        for (i in 0 until indicator.childCount) {
            (indicator.getChildAt(i) as ImageView).setImageResource(if (i == selected) res[1] else res[0])
        }
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = if (datas.size > 1) datas.size * LOOPS else datas.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val creator = creator!!
            val view = LayoutInflater.from(parent.context).inflate(creator.getLayoutId(), parent, false)
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            return creator.createHolder(view) ?: throw IllegalStateException("createHolder returned null")
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as Holder<T>).updateUI(datas[position % datas.size])
        }
    }

    private companion object {
        const val LOOPS = 1000
        const val TURN_DELAY = 4000L
    }
}
