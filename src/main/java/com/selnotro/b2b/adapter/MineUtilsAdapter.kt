/*
 * Grid adapter that shows each Category's icon and name and passes a tap on an item to the
 * caller's itemClick callback.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Category

class MineUtilsAdapter(context: Context, beans: List<Category>, private val itemClick: (Category) -> Unit) :
    BaseRecyclerAdapter<Category>(context, beans.toMutableList()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val root = LayoutInflater.from(mContext).inflate(R.layout.item_mall_mine_util_grid, parent, false)
        return RecyclerHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Category) {
        holder.setImageRes(R.id.ivIcon, bean.icon)
        holder.setText(R.id.tvName, bean.str)
        holder.itemView.setOnClickListener {
            itemClick(bean)
        }
    }
}
