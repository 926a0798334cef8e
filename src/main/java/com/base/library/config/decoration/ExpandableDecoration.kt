/*
 * Spaces and colors rows of an ExpandableAdapter, used directly or wrapped in a
 * SwipeAdapterWrapper. getItemOffsets gives each group row a top gap. It gives each child row grid
 * or linear spacing plus borders, worked out from the child's index within its own group, so rows
 * and borders restart at every group. onDraw asks for each visible child's offsets again and fills
 * the enlarged rectangle with the group or child paint. The setters return this for chaining and
 * are meant to be called before the next layout pass, since offsets read the fields each time.
 */
package com.base.library.config.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.base.library.adapter.ExpandableAdapter
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper

class ExpandableDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    internal val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val groupPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**内边框*/
    internal val borderRect: Rect = Rect()
    /**组分隔线高度*/
    private var groupDivider = 0
    /**格子之间的水平间距*/
    private var horizontalSpace: Int = 0
    /**格子之间的垂直间距*/
    private var verticalSpace: Int = 0
    /**是否需要底部分割线*/
    internal var footerEnable = false
    /**是否包裹组的第一条线*/
    internal var groupFirstEnable = false

    /**
     * Both paints start transparent, so onDraw paints nothing visible until setColor or
     * setGroupDividerColor is called.
     */
    init {
        mPaint.color = Color.TRANSPARENT
        mPaint.style = Paint.Style.FILL
        groupPaint.color = Color.TRANSPARENT
        groupPaint.style = Paint.Style.FILL
    }

    /**
     * color is a color resource id resolved through the context, not an ARGB value; the same holds
     * for setGroupDividerColor.
     */
    fun setColor(color: Int): ExpandableDecoration {
        mPaint.color = ContextCompat.getColor(context, color)
        return this
    }

    fun setGroupDividerColor(color: Int): ExpandableDecoration {
        groupPaint.color = ContextCompat.getColor(context, color)
        return this
    }

    fun setBorder(borderSize: Int): ExpandableDecoration {
        setBorder(borderSize, borderSize, borderSize, borderSize)
        return this
    }

    fun setBorder(borderLeft: Int, borderTop: Int, borderRight: Int, borderBottom: Int): ExpandableDecoration {
        borderRect.set(borderLeft, borderTop, borderRight, borderBottom)
        return this
    }

    /**
     * In grid mode horizontalSpace is shared out among the columns; verticalSpace is the bottom
     * gap below each non-final row.
     */
    fun setDivider(horizontalSpace: Int, verticalSpace: Int): ExpandableDecoration {
        this.horizontalSpace = horizontalSpace
        this.verticalSpace = verticalSpace
        return this
    }

    fun setDivider(dividerSize: Int): ExpandableDecoration {
        setDivider(dividerSize, dividerSize)
        return this
    }

    fun setGroupDivider(groupDivider: Int): ExpandableDecoration {
        this.groupDivider = groupDivider
        return this
    }

    fun footerLine(footerEnable: Boolean): ExpandableDecoration {
        this.footerEnable = footerEnable
        return this
    }

    fun groupFirstLine(groupFirstEnable: Boolean): ExpandableDecoration {
        this.groupFirstEnable = groupFirstEnable
        return this
    }

    /**
     * True when childPosition lies in the final row of childCount items placed spanCount per row.
     * For example, 7 items in 3 spans give count 1 and max 6, so only position 6. 6 items give max
     * 3, so positions 3 to 5. With spanCount 1 only the last position qualifies.
     */
    private fun isLastRow(childPosition: Int, spanCount: Int, childCount: Int): Boolean {
        val count = childCount.rem(spanCount)
        val max = childCount - (if (count == 0) spanCount else count)
        return childPosition >= max
    }


    /**
     * Each attached child gets a rectangle covering its bounds grown by its own offsets, so the
     * spacing around it shows the group or child color.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val adapter = parent.adapter
            val adapterPosition = parent.getChildAdapterPosition(child)

            var expandableAdapter: ExpandableAdapter<*>
            val gridPosition: Int
            if (adapter is SwipeAdapterWrapper) {
                // Wrapper header and footer rows are not drawn. Content positions are shifted by
                // headerItemCount to index into the wrapped adapter.
                if (adapterPosition < adapter.headerItemCount || adapterPosition >= adapter.itemCount - adapter.footerItemCount)
                    continue

                expandableAdapter = adapter.originAdapter as ExpandableAdapter<*>
                gridPosition = adapterPosition - adapter.headerItemCount

            } else {
                expandableAdapter = parent.adapter as ExpandableAdapter<*>
                gridPosition = adapterPosition
            }


            // Offsets are recomputed per child rather than stored, so the painted area follows the
            // current layout and settings.
            val itemOffset = Rect()
            getItemOffsets(itemOffset, child, parent, state)

            val top = child.top - itemOffset.top
            val bottom = child.bottom + itemOffset.bottom

            val left = child.left - itemOffset.left
            val right = child.right + itemOffset.right

            if (expandableAdapter.isGroupPosition(gridPosition)) {//分组
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), groupPaint)
            } else {
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), mPaint)
            }

        }
    }

    /**
     * Only LinearLayoutManager and its subclasses, which include GridLayoutManager, get offsets
     * here; any other layout manager keeps what super set.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val adapter = parent.adapter
            val adapterPosition = parent.getChildAdapterPosition(view)

            val gridChildCount: Int
            val gridPosition:Int
            if (adapter is ExpandableAdapter<*>) {

                // Group rows get only a top gap. The very first adapter row gets none unless
                // groupFirstEnable is set.
                if (adapter.isGroupPosition(adapterPosition)){
                    outRect.top = if (adapterPosition == 0 && !groupFirstEnable) 0 else groupDivider
                    return
                }

                // gridPosition is the child's index inside its group and gridChildCount is that
                // group's size, so first-row and last-row checks apply per group.
                val groupPosition = adapter.getGroupPosition(adapterPosition)
                gridPosition = adapter.getChildPosition(adapterPosition)
                gridChildCount = adapter.getChildCount(groupPosition)

            } else if (adapter is SwipeAdapterWrapper && adapter.originAdapter is ExpandableAdapter<*>) {//如果wrapper类包了一层,先获取原生adapter

                // Wrapper header and footer rows return with the offsets super left.
                if (adapterPosition < adapter.headerItemCount || adapterPosition >= adapter.itemCount - adapter.footerItemCount) return
                val expandableAdapter = adapter.originAdapter as ExpandableAdapter<*>
                val gridAdapterPosition = adapterPosition - adapter.headerItemCount

                if (expandableAdapter.isGroupPosition(gridAdapterPosition)){
                    outRect.top = if (gridAdapterPosition == 0 && !groupFirstEnable) 0 else groupDivider
                    return
                }

                val groupPosition = expandableAdapter.getGroupPosition(gridAdapterPosition)
                gridPosition = expandableAdapter.getChildPosition(gridAdapterPosition)
                gridChildCount = expandableAdapter.getChildCount(groupPosition)

            } else {
                // Any other adapter is rejected, because the offsets depend on group and child
                // lookups.
                throw RuntimeException("ExpandableDecoration需要ExpandableAdapter使用")
            }


            if (layoutManager is GridLayoutManager && layoutManager.spanCount >= 2) { // 多列

                val spanCount = layoutManager.spanCount
                // Example: 3 spans and horizontalSpace 30 give a total of 60 and a single of 20.
                // Columns 0, 1 and 2 then get left/right of 0/20, 10/10 and 20/0. Each cell loses
                // 20 px, and every gap adds up to 30.
                val totalSpace = (spanCount - 1) * horizontalSpace
                val singleSpace = totalSpace / spanCount

                outRect.left = (horizontalSpace - singleSpace) * (gridPosition % spanCount)
                outRect.right = singleSpace - outRect.left
                outRect.bottom = verticalSpace

                // The first row of a group takes the top border. The last row's bottom is replaced
                // by the bottom border instead of verticalSpace.
                if (isFirstRow(gridPosition, spanCount)) outRect.top = borderRect.top
                if (isLastRow(gridPosition, spanCount, gridChildCount)) outRect.bottom = borderRect.bottom
                // Side borders are added only when there are exactly two columns.
                if (spanCount == 2) {
                    if (gridPosition % spanCount == 0) outRect.left += borderRect.left
                    if (gridPosition % spanCount == spanCount - 1) outRect.right += borderRect.right
                }
                return
            }
            // 单列
            setLinearOffset(outRect, gridPosition,gridChildCount)
        }
    }

    /**
     * Every child row first takes all four border values. The bottom then becomes verticalSpace,
     * except on the last row of a group: that row keeps borderRect.bottom, or gets
     * borderRect.bottom plus verticalSpace when footerEnable is set. A single-child group keeps
     * the verticalSpace set by the first-row check unless footerEnable applies.
     */
    private fun setLinearOffset(outRect: Rect, gridPosition: Int, gridChildCount: Int) {
        outRect.set(borderRect)
        if (isFirstRow(gridPosition, 1)) outRect.bottom = verticalSpace
        if (isLastRow(gridPosition, 1, gridChildCount)) {
            if (footerEnable) outRect.bottom = borderRect.bottom + verticalSpace
        } else {
            outRect.bottom = verticalSpace
        }
    }

    /**
     * With spanCount 1 this is true only for position 0.
     */
    private fun isFirstRow(childPosition: Int, spanCount: Int): Boolean {
        return childPosition < spanCount
    }


}
