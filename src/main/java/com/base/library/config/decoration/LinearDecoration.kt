/*
 * Draws dividers between the items of a RecyclerView that uses a LinearLayoutManager, and reserves
 * the space they need. The chainable setters fill shared fields: the border rectangle, the divider
 * size, the padding and the two paints. getItemOffsets reads them to space each item, and onDraw
 * reads them to paint a strip after each item. Header and footer views of a SwipeAdapterWrapper
 * get neither space nor a divider. The last data item gets a divider only after footerLine(true).
 */
package com.base.library.config.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper

/**
 *@function          : 分割线绘制
 **/
open class LinearDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Thickness in pixels of the gap left after each item; with zero no gap is reserved and the
     * strips drawn have no height.
     */
    private var dividerSize: Int = 0
    /**
     * Insets for the divider only, not its background strip, along the cross axis: left/right in
     * vertical lists, top/bottom in horizontal ones.
     */
    private var dividerPaddingStart: Int = 0
    private var dividerPaddingEnd: Int = 0
    /**
     * When true, the last data item also gets a divider and extra trailing offset.
     */
    private var footerEnable: Boolean = false

    internal val dividerPaint: Paint
    /**
     * Outer margins. Every item starts from these offsets, then getItemOffsets drops the leading
     * side for all but the first item.
     */
    internal val borderRect: Rect = Rect()
    /**
     * Fills the whole strip under the divider, so the inset ends show this colour.
     */
    private val bgPaint: Paint

    init {
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dividerPaint.color = 0x000000
        dividerPaint.style = Paint.Style.FILL

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.color = 0
        bgPaint.style = Paint.Style.FILL
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context.
     */
    open fun setColor(@ColorRes dividerColor: Int): LinearDecoration {
        dividerPaint.color = ContextCompat.getColor(context, dividerColor)
        return this
    }

    open fun setBorder(borderSize: Int): LinearDecoration {
        return setBorder(borderSize, borderSize, borderSize, borderSize)
    }

    open fun setBorder(borderLeft: Int, borderTop: Int, borderRight: Int, borderBottom: Int): LinearDecoration {
        borderRect.set(borderLeft, borderTop, borderRight, borderBottom)
        return this
    }

    fun setDivider(dividerSize: Int): LinearDecoration {
        this.dividerSize = dividerSize
        return this
    }

    /**
     * end defaults to start, giving symmetric insets; paddingColor is resolved the same way as in
     * setColor.
     */
    fun setDividerPadding(@ColorRes paddingColor: Int, start: Int, end: Int = start): LinearDecoration {
        this.dividerPaddingStart = start
        this.dividerPaddingEnd = end
        bgPaint.color = ContextCompat.getColor(context, paddingColor)
        return this
    }

    fun footerLine(footerEnable: Boolean): LinearDecoration {
        this.footerEnable = footerEnable
        return this
    }

    /**
     * With a SwipeAdapterWrapper, footers are subtracted from the count: itemCount 12 with 2
     * footers makes position 9 the last. Otherwise the adapter must be non-null, or !! throws.
     */
    private fun isLastItem(parent: RecyclerView, item: View): Boolean {
        val childAdapterPosition = parent.getChildAdapterPosition(item)
        val parentItemCount: Int
        if (parent.adapter is SwipeAdapterWrapper) {
            val adapterWrapper = parent.adapter as SwipeAdapterWrapper
            parentItemCount = adapterWrapper.itemCount - adapterWrapper.footerItemCount
        } else {
            val adapter = parent.adapter
            parentItemCount = adapter!!.itemCount
        }
        return childAdapterPosition == parentItemCount - 1
    }

    /**
     * Headers are subtracted first, so with 3 headers the view at adapter position 3 counts as
     * first.
     */
    private fun isFirstItem(parent: RecyclerView, item: View): Boolean {
        val childAdapterPosition = parent.getChildAdapterPosition(item)
        val firstAdapterPosition: Int
        if (parent.adapter is SwipeAdapterWrapper) {
            val adapterWrapper = parent.adapter as SwipeAdapterWrapper
            firstAdapterPosition = childAdapterPosition - adapterWrapper.headerItemCount
        } else {
            firstAdapterPosition = childAdapterPosition
        }
        return firstAdapterPosition == 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val childAt = parent.getChildAt(i)
            val adapter = parent.adapter
            val childAdapterPosition = parent.getChildAdapterPosition(childAt)
            var paddingLeft: Int
            var paddingRight: Int
            var paddingTop: Int
            var paddingBottom: Int
            // Headers and footers of the wrapper are skipped, matching the zero offsets they get
            // in getItemOffsets.
            if(adapter is SwipeAdapterWrapper && (childAdapterPosition < adapter.headerItemCount || childAdapterPosition >= adapter.itemCount - adapter.footerItemCount))
            {
                continue
            }
            if (isLastItem(parent, childAt) && !footerEnable) {
                continue
            }
            // The cast requires a LinearLayoutManager and throws for any other layout manager.
            val layoutManager = parent.layoutManager as LinearLayoutManager
            // Vertical example: child left 0, right 360, bottom 100, dividerSize 2, padding 16/8.
            // This gives a background from x 0 to 360 and a divider from 16 to 352, both spanning
            // y 100 to 102.
            if (layoutManager.orientation == RecyclerView.VERTICAL) {
                paddingTop = childAt.bottom
                paddingBottom = childAt.bottom + dividerSize
                paddingLeft = childAt.left
                paddingRight = childAt.right
                c.drawRect(paddingLeft.toFloat(), paddingTop.toFloat(), paddingRight.toFloat(), paddingBottom.toFloat(), bgPaint)

                paddingLeft += dividerPaddingStart
                paddingRight -= dividerPaddingEnd
                c.drawRect(paddingLeft.toFloat(), paddingTop.toFloat(), paddingRight.toFloat(), paddingBottom.toFloat(), dividerPaint)
            } else {
                // Horizontal: the strip lies right of the child, and the padding shrinks it
                // vertically before the shared drawRect below.
                paddingLeft = childAt.right
                paddingRight = childAt.right + dividerSize
                paddingTop = childAt.top
                paddingBottom = childAt.bottom
                c.drawRect(paddingLeft.toFloat(), paddingTop.toFloat(), paddingRight.toFloat(), paddingBottom.toFloat(), bgPaint)

                paddingTop += dividerPaddingStart
                paddingBottom -= dividerPaddingEnd
            }
            c.drawRect(paddingLeft.toFloat(), paddingTop.toFloat(), paddingRight.toFloat(), paddingBottom.toFloat(), dividerPaint)
        }
    }

    /**
     * Vertical example with border 10 and dividerSize 2: a middle item gets top 0, bottom 2, left
     * and right 10. The first item keeps top 10. The last keeps bottom 10, or 12 when footerEnable
     * is set.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val adapter = parent.adapter
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        if (adapter is SwipeAdapterWrapper && (childAdapterPosition < adapter.headerItemCount || childAdapterPosition >= adapter.itemCount - adapter.footerItemCount)) {
            return
        }

        val layoutManager = parent.layoutManager
        // Other layout managers keep the offsets from super and get no border.
        if (layoutManager == null || layoutManager !is LinearLayoutManager) {
            return
        }

        outRect.set(borderRect)
        if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
            if (!isFirstItem(parent, view)) {
                outRect.left = 0
            }
            if (!isLastItem(parent, view)) {
                outRect.right = dividerSize
            } else if (footerEnable) {
                outRect.right = borderRect.right + dividerSize
            }
        } else {
            if (!isFirstItem(parent, view)) {
                outRect.top = 0
            }
            if (!isLastItem(parent, view)) {
                outRect.bottom = dividerSize
            } else if (footerEnable) {
                outRect.bottom = borderRect.bottom + dividerSize
            }
        }
    }
}
