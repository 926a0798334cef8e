/*
 * Lays groups out as one flat RecyclerView list in which each group row is followed by its child
 * rows. Subclasses supply the counts, layouts and binding callbacks. The position methods rescan
 * the groups on every call to map a flat position to a group index and a child index. The base
 * class's item list is not used for positions or binding. This adapter also passes no empty-state
 * view to the base class.
 */
package com.base.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class ExpandableAdapter<T>(
        context: Context
) : BaseRecyclerAdapter<T>(context) {

    /**
     * 分组数量
     * @return
     */
    abstract fun getGroupCount(): Int

    /**
     * 每个分组下item数量
     * @return
     */
    abstract fun getChildCount(groupPosition: Int): Int

    // 分组
    private val typeGroup = 0
    // 组内item
    private val typeChild = 1

    fun getTypeGroup() = typeGroup

    fun getTypeChild() = typeChild

    /**
     * Example: child counts [2, 3] give 2 + 5 = 7 rows. Position 0 is group 0, positions 1–2 are
     * its children, position 3 is group 1, and positions 4–6 are its children.
     */
    override fun getItemCount(): Int {
        val groupCount = getGroupCount()
        var count = getGroupCount() //加上分组
        for (groupPosition in 0 until groupCount) {
            count += getChildCount(groupPosition)
        }
        return count
    }

    /**
     * The running sum childCount + groupPosition + 1 is the flat position of the next group's
     * header. With [2, 3], position 3 matches at group 0 and returns true. Position 2 falls below
     * that sum and returns false.
     */
    fun isGroupPosition(position: Int): Boolean {
        if (position == 0) {
            return true
        }
        val groupCount = getGroupCount()

        var childCount = 0
        for (groupPosition in 0 until groupCount) {
            childCount += getChildCount(groupPosition)
            if (childCount + groupPosition + 1 == position) { //当前数量+分组数量+1
                return true
            }
            if (childCount + groupPosition + 1 > position) {
                return false
            }
        }

        return false
    }

    /**
     * Returns groupPosition + 1 when the position is the next group's header, and the enclosing
     * group otherwise. With [2, 3], position 3 gives 1, position 2 gives 0, and position 5 gives
     * 1.
     */
    fun getGroupPosition(position: Int): Int {
        if (position == 0) {
            return 0
        }
        val groupCount = getGroupCount()

        var childCount = 0
        for (groupPosition in 0 until groupCount) {
            childCount += getChildCount(groupPosition)
            if (childCount + groupPosition + 1 == position) { //当前数量+分组数量+1
                return groupPosition + 1
            }
            if (childCount + groupPosition + 1 > position) {
                return groupPosition
            }
        }
        return -1
    }


    /**
     * Meant for child rows. Each group costs one step for its header, then the remaining offset is
     * checked against the group's children. With [2, 3], position 5 becomes 4, then 2, then 1,
     * which is less than 3, so it returns child 1.
     */
    fun getChildPosition(pChildPosition: Int): Int {
        var childPosition = pChildPosition
        val groupCount = getGroupCount()
        for (groupPosition in 0 until groupCount) {
            childPosition--
            val childCount = getChildCount(groupPosition)
            if (childCount > childPosition) {
                return childPosition
            } else {
                childPosition -= childCount
            }
        }
        return -1
    }

    override fun getItemViewType(position: Int): Int {
        return if (isGroupPosition(position)) {
            typeGroup
        } else {
            typeChild
        }
    }

    /**
     * The view is inflated against the parent without attaching it, so it gets the parent's layout
     * params and RecyclerView adds it later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerHolder {
        val holder: RecyclerHolder
        if (type == typeGroup) {
            val layout = LayoutInflater.from(mContext)
                    .inflate(getGroupLayout(), parent, false)
            holder = RecyclerHolder(layout)
        } else {
            val layout = LayoutInflater.from(mContext)
                    .inflate(getChildLayout(), parent, false)
            holder = RecyclerHolder(layout)
        }
        return holder
    }

    /** 获取 group 布局 */
    abstract fun getGroupLayout(): Int

    /**
     * Replaces the base item lookup entirely, so binding depends only on the position math and the
     * abstract callbacks.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (getItemViewType(position) == typeGroup) {
            onBindGroup(holder, getGroupPosition(position))
        } else {
            onBindChild(holder, getGroupPosition(position), getChildPosition(position))
        }
    }

    /** 获取 child 布局 */
    abstract fun getChildLayout(): Int

    /** 绑定 Group ViewHolder */
    abstract fun onBindGroup(holder: RecyclerHolder, groupPosition: Int)

    /** 绑定组内 child ViewHolder */
    abstract fun onBindChild(holder: RecyclerHolder, groupPosition: Int, childPosition: Int)

}
