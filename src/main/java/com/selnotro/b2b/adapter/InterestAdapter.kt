/*
 * Shows each category as a tag that can be toggled, and keeps the chosen categories in selectData.
 * A tap adds or removes the bean and redraws every row. It then tells the clickble callback
 * whether any category is still selected.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityCategoryBean
import kotlinx.android.synthetic.main.item_mall_interest_setting.view.*

class InterestAdapter(mContext: Context,private val clickble:(Boolean)->Unit) : BaseRecyclerAdapter<CommodityCategoryBean.Category>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_interest_setting, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityCategoryBean.Category) {
        holder.itemView.tvTag.text = bean.name
        // The selected state comes from list membership rather than stored view state, so it stays
        // right when rows are recycled; contains compares by equals.
        holder.itemView.isSelected = selectData.contains(bean)
        holder.itemView.setOnClickListener {
            // The row's drawn state decides the toggle, so a selected row is removed and an
            // unselected row is added.
            if (holder.itemView.isSelected) {
                selectData.remove(bean)
            } else {
                selectData.add(bean)
            }
            // A full redraw reruns binding so every row's isSelected is worked out again from
            // selectData.
            notifyDataSetChanged()
            clickble(selectData.isNotEmpty())
        }
    }

    // Starts empty, and the toggle keeps each bean in it at most once.
    val selectData:MutableList<CommodityCategoryBean.Category> = mutableListOf()
}
