/*
 * Base RecyclerView adapter over a nullable mutable list, with an optional empty-state view. Each
 * mutating method changes the list and then calls refreshItems. refreshItems notifies a full
 * data-set change and shows noDataView only when itemCount is 0. Subclasses implement
 * onBindViewHolder(holder, bean). The positional overload looks up the item and skips binding when
 * it is null.
 */
package com.base.library.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseRecyclerAdapter<T> @JvmOverloads constructor(
        @JvmField var mContext: Context,
        private var beans: MutableList<T>? = null,
        private val noDataView: View? = null
): RecyclerView.Adapter<RecyclerHolder>()  {


    fun getDatas(): MutableList<T>? = beans //供子适配去调用

    @get:JvmName("datas")
    val datas: MutableList<T>? get() = beans

    fun getMContext() = mContext

    /**
     * Positions at or past the size return null. A negative position reaches the list and throws.
     */
    fun getItem(position: Int): T? {
        val size = if (beans != null) beans!!.size else 0
        return if (position < size) if (beans != null) beans!![position] else null else null
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // Null items are not bound, so the holder keeps whatever content it showed before.
        if (getItem(position) == null) return
        onBindViewHolder(holder, getItem(position)!!)
    }

    open fun refreshItems() {
        notifyDataSetChanged()
        noDataView?.visibility =
                if (itemCount == 0)
                    View.VISIBLE
                else
                    View.GONE
    }

    override fun getItemCount(): Int {
        return if (beans == null) 0 else beans!!.size
    }

    /**
     * 删除
     */
    open fun remove(position: Int) {
        if (this.beans == null) return
        // Out-of-range positions do nothing, not even a refresh.
        if (this.beans!!.size > position && position >= 0) {
            this.beans!!.removeAt(position)
            refreshItems()
        }
    }

    /**
     * 增加数据
     * @param addBean
     */
    open fun addNotify(addBean: T?) {
        addBean ?: return
        if (this.beans == null) {
            // The list is created on the first single add when no list was supplied.
            this.beans = ArrayList()
        }
        this.beans!!.add(addBean)
        refreshItems()
    }

    /**
     * 加载更多
     * @param addBeans
     */
    @JvmName("addNotifyList")
    fun addNotify(addBeans: List<T>?) = addNotify(addBeans as MutableList<T>?)

    /**
     * When no list exists yet, the passed list itself becomes the backing list, and later adds or
     * clears change the caller's list. If a list already exists, a null argument throws at the !!.
     */
    open fun addNotify(addBeans: MutableList<T>?) {
        if (beans == null) {
            beans = addBeans
        } else {
            beans!!.addAll(addBeans!!)
        }
        refreshItems()
    }

    /**
     * 刷新
     * @param resetBeans
     */
    @JvmName("resetNotifyList")
    fun resetNotify(resetBeans: List<T>?) = resetNotify(resetBeans as MutableList<T>?)

    open fun resetNotify(resetBeans: MutableList<T>?) {
        // Stores the given reference without copying. Passing null empties the adapter and shows
        // noDataView.
        this.beans = resetBeans
        refreshItems()
    }

    /**
     * 清除数据
     */
    fun cleanNotify() {
        // Clears in place, so a list stored through reset or add is emptied for its owner too.
        beans?.clear()
        refreshItems()
    }

    /**
     * 刷新方法
     * @param holder
     * @param bean
     */
    open fun onBindViewHolder(holder: RecyclerHolder, bean: T) {

    }

}
