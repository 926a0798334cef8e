/*
 * Extends LinearDecoration to space and color GridLayoutManager cells. When spanCount is 1,
 * drawing and offsets are handed to the parent. Otherwise each cell gets a share of
 * horizontalSpace, verticalSpace below it and border values on the outer edges, and onDraw fills
 * each cell's enlarged bounds with dividerPaint. Positions and counts are measured on content
 * only: SwipeAdapterWrapper headers and AdapterSupplement headers are subtracted by
 * getGridPosition and getGridItemCount, which feed the row and column helpers. For horizontal
 * grids the roles of rows and columns are swapped. Non-grid layout managers get a fixed right and
 * bottom gap.
 */
package com.base.library.config.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper

/**
 * 网格分割线
 * @param context
 *
 */
class GridDecoration(private val context: Context) : LinearDecoration(context) {
    /**格子之间的水平间距*/
    private var horizontalSpace: Int = 0
    /**格子之间的垂直间距*/
    private var verticalSpace: Int = 0

    /**
     * Overridden only to return GridDecoration, so chained calls keep the subclass type.
     */
    override fun setColor(dividerColor: Int): GridDecoration {
        super.setColor(dividerColor)
        return this
    }

    override fun setBorder(borderSize: Int): GridDecoration {
        setBorder(borderSize, borderSize, borderSize, borderSize)
        return this
    }

    override fun setBorder(borderLeft: Int, borderTop: Int, borderRight: Int, borderBottom: Int): GridDecoration {
        super.setBorder(borderLeft, borderTop, borderRight, borderBottom)
        return this
    }


    /**
     * verticalSpace is also handed to the parent's setDivider, for the spanCount == 1 paths that
     * delegate to super.
     */
    fun setDivider(horizontalSpace: Int, verticalSpace: Int): GridDecoration {
        super.setDivider(verticalSpace)
        this.horizontalSpace = horizontalSpace
        this.verticalSpace = verticalSpace
        return this
    }

    /**
     * Removes wrapper headers and then AdapterSupplement headers. For example, adapter position 5
     * with 1 wrapper header and 2 supplement headers gives grid position 2.
     */
    private fun getGridPosition(parent: RecyclerView, view: View): Int {
        var gridPosition = parent.getChildAdapterPosition(view)
        when (parent.adapter) {
            is SwipeAdapterWrapper -> {
                val adapter = parent.adapter as SwipeAdapterWrapper
                gridPosition -= adapter.headerItemCount

                if (adapter.originAdapter is AdapterSupplement) {
                    gridPosition -= (adapter.originAdapter as AdapterSupplement).headerCount
                }
            }
            is AdapterSupplement -> gridPosition -= (parent.adapter as AdapterSupplement).headerCount
        }
        return gridPosition
    }

    /**
     * Prefers AdapterSupplement.contentCount and otherwise uses the item count of the innermost
     * adapter, so wrapper headers and footers are never counted.
     */
    private fun getGridItemCount(parent: RecyclerView): Int {
        val gridItemCount: Int
        when (parent.adapter) {
            is SwipeAdapterWrapper ->
                gridItemCount = parent.adapter.let {
                    val adapter = it as SwipeAdapterWrapper
                    if (adapter.originAdapter is AdapterSupplement)
                        (adapter.originAdapter as AdapterSupplement).contentCount
                    else adapter.originAdapter.itemCount
                }
            is AdapterSupplement -> gridItemCount = (parent.adapter as AdapterSupplement).contentCount
            else -> gridItemCount = parent.adapter!!.itemCount
        }

        return gridItemCount
    }

    /**是否第一行*/
    private fun isFirstRow(isVertical: Boolean, parent: RecyclerView, view: View): Boolean {
        val childPosition = getGridPosition(parent, view)
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        return if (isVertical)
            childPosition < spanCount
        else
            childPosition % spanCount == 0
    }

    /**是否最后一行*/
    private fun isLastRow(isVertical: Boolean, parent: RecyclerView, view: View): Boolean {
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = getGridPosition(parent, view)
        val itemCount = getGridItemCount(parent)

        if (isVertical) {
            val count = itemCount % spanCount
            val max = itemCount - (if (count == 0) spanCount else count)
            if (position >= max) return true
        } else {
            if (position % spanCount == spanCount - 1) return true
        }

        return false
    }

    /**是否第一列*/
    private fun isFirstColumn(isVertical: Boolean, parent: RecyclerView, view: View): Boolean {
        val childPosition = getGridPosition(parent, view)
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        return if (isVertical)
            childPosition % spanCount == 0
        else
            childPosition < spanCount
    }

    /**是否最后一列*/
    private fun isLastColumn(isVertical: Boolean, parent: RecyclerView, view: View): Boolean {
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = getGridPosition(parent, view)
        val itemCount = getGridItemCount(parent)
        if (isVertical) {
            if (position % spanCount == spanCount - 1) return true
        } else {
            // Example: 7 items in 3 rows gives mode 1, so only position 6 is in the last column;
            // 6 items in 3 rows give a full last column, positions 3 to 5.
            val mode = itemCount % spanCount
            if (position >= itemCount - (if (mode == 0) spanCount else mode)) return true
        }
        return false
    }


    /**
     * Wrapper header and footer rows are skipped. Every other attached child is filled over its
     * bounds plus its offsets, which are recomputed through getItemOffsets.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager && layoutManager.spanCount == 1) {
            super.onDraw(c, parent, state)
            return
        }

        val childCount = parent.childCount
        val adapter = parent.adapter
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val adapterPosition = parent.getChildAdapterPosition(child)

            if (adapter is SwipeAdapterWrapper) {
                if (adapterPosition < adapter.headerItemCount || adapterPosition >= adapter.itemCount - adapter.footerItemCount)
                    continue
            }

            val itemOffset = Rect()
            getItemOffsets(itemOffset, child, parent, state)

            c.drawRect(
                (child.left - itemOffset.left).toFloat(), (child.top - itemOffset.top).toFloat(),
                (child.right + itemOffset.right).toFloat(), (child.bottom + itemOffset.bottom).toFloat(), dividerPaint
            )
        }
    }

    /**
     * super runs first, so any side not overwritten below, such as top on non-first rows, keeps
     * the value LinearDecoration set.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        if (parent.layoutManager is GridLayoutManager) {
            val layoutManager = parent.layoutManager as GridLayoutManager
            if (layoutManager.spanCount == 1) {
                super.getItemOffsets(outRect, view, parent, state)
                return
            }

            var itemCount: Int
            var position: Int
            var adapter: RecyclerView.Adapter<*>
            adapter = parent.adapter!!
            itemCount = adapter.itemCount
            /**item位置*/
            position = parent.getChildAdapterPosition(view)
            // 得到了原始的 itemAdapter
            if (adapter is SwipeAdapterWrapper) {

                // Wrapper header and footer rows return here. Content positions then index into
                // the wrapped adapter, and itemCount becomes its count.
                if (position < adapter.headerItemCount || position >= adapter.itemCount - adapter.footerItemCount) return
                position -= adapter.headerItemCount
                adapter = adapter.originAdapter
                itemCount = adapter.itemCount
            }
            if (adapter is AdapterSupplement) {

                // AdapterSupplement header and footer rows return early. After this, position and
                // itemCount refer to content only.
                if (position < adapter.headerCount || position - adapter.headerCount >= adapter.contentCount) return
                position -= adapter.headerCount
                itemCount = adapter.contentCount
            }

            val isVertical = layoutManager.orientation == GridLayoutManager.VERTICAL
            // This default gap below the cell is replaced by the bottom border on the last row.
            outRect.bottom = verticalSpace

            var spanCount = layoutManager.spanCount
            // For horizontal grids spanCount becomes a column count; for example, 7 items in 3
            // rows gives (7 + 2) / 3 = 3, and 6 items in 3 rows give 2.
            if (!isVertical) spanCount = (itemCount + layoutManager.spanCount - 1) / layoutManager.spanCount//计算出列数,排除不足一行情况
            // Example: 3 columns and horizontalSpace 30 give 60 and 20, so columns 0, 1 and 2 get
            // left/right of 0/20, 10/10 and 20/0.
            val totalSpace = (spanCount - 1) * horizontalSpace//水平间距总计
            val singleSpace = totalSpace / spanCount
            // Horizontal grids fill each column top to bottom, so the column is position / rows.
            outRect.left = (if (isVertical) position % spanCount else position / layoutManager.spanCount) * (horizontalSpace - singleSpace);
            outRect.right = singleSpace - outRect.left;
            // Side borders are added for horizontal grids, for grids of up to two columns, and
            // when the left and right borders are equal. Vertical grids with three or more columns
            // and unequal side borders get none.
            if (!isVertical || spanCount <= 2 || !(borderRect.left != borderRect.right)) {
                if (isFirstColumn(isVertical, parent, view)) outRect.left += borderRect.left
                if (isLastColumn(isVertical, parent, view)) outRect.right += borderRect.right
            }
            // The first row takes the top border. The last row's bottom gap is replaced by the
            // bottom border.
            if (isFirstRow(isVertical, parent, view)) outRect.top = borderRect.top
            if (isLastRow(isVertical, parent, view)) outRect.bottom = borderRect.bottom

        } else {
            // Any non-grid layout manager gets a gap on the right and bottom only, which
            // overwrites what super set.
            outRect.set(0, 0, horizontalSpace, verticalSpace)
        }
    }


}
