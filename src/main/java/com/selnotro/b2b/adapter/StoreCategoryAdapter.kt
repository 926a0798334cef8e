/*
 * Shows a store's categories as a list whose first row opens the search result screen for the
 * whole store, with one row per category after it. Tapping a category row flips that category's
 * isSelect flag and redraws the list. A selected row shows a nested two-column grid of its
 * children, and each child cell opens the search result screen filtered by that child's
 * goodsCateId. getItemCount, onBindViewHolder and getItemViewType together keep list rows one
 * position ahead of data items.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityCategoryBean
import com.selnotro.b2b.ui.StoreSearchResultUI
import kotlinx.android.synthetic.main.item_mall_store_search_category.view.*
import kotlinx.android.synthetic.main.item_mall_store_search_category_grid.view.*

/**
 * 店铺分类-适配器
 *
 */
class StoreCategoryAdapter(context: Context, val storeId: String) : BaseRecyclerAdapter<CommodityCategoryBean.Category>(context) {

    // The first row is the "all categories" entry, so there is one more row than data items
    override fun getItemCount(): Int {
        // With three categories in the data, the list shows four rows.
        return super.getItemCount() + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_store_search_category, parent, false))

        // Only position 0 gets view type 0, so the header row's divider, hidden grid and click
        // listener are set once at creation; onBindViewHolder skips it, so its button text comes
        // from the layout.
        if (viewType == 0) {
            holder.itemView.line.visibility = View.VISIBLE
            holder.itemView.recyclerView.visibility = View.GONE

            holder.itemView.btnCategoryGroup.setOnClickListener {
                // Passes no category id, unlike the grid cells, which pass goodsCateId.
                StoreSearchResultUI.startUI(mContext, storeId, null, null)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (position == 0) {
            return
        } else {
            // Shifts the index back by one, so list row 1 binds data item 0, row 2 binds item 1,
            // and so on.
            super.onBindViewHolder(holder, position - 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityCategoryBean.Category) {
        holder.itemView.btnCategoryGroup.text = bean.name

        if (bean.isSelect) {
            holder.itemView.recyclerView.visibility = View.VISIBLE
            // A recycled holder may already carry a ChildAdapter, and reusing it avoids adding
            // another GridDecoration, which would stack the spacing.
            val adapter = holder.itemView.recyclerView.adapter as ChildAdapter?
            if (adapter == null) {
                holder.itemView.recyclerView.layoutManager = GridLayoutManager(mContext, 2)
                holder.itemView.recyclerView.isNestedScrollingEnabled = false

                // The same 5dp, in pixels, is used for both divider directions.
                val space = DisplayUtil.dp2px(mContext, 5f)
                holder.itemView.recyclerView.addItemDecoration(GridDecoration(mContext).setDivider(space, space))
                // If children is null, the safe call passes null to the grid.
                holder.itemView.recyclerView.adapter = ChildAdapter(mContext, bean.children?.toMutableList())
            } else {
                adapter.resetNotify(bean.children)
            }

        } else {
            holder.itemView.recyclerView.visibility = View.GONE
        }
        holder.itemView.btnCategoryGroup.setOnClickListener {
            // The expanded state lives on the bean, so it survives view recycling, and
            // notifyDataSetChanged rebinds every row.
            bean.isSelect = !bean.isSelect
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Must agree with the viewType == 0 check in onCreateViewHolder.
        return if (position == 0) 0 else 1
    }


    private inner class ChildAdapter(context: Context, beans: MutableList<CommodityCategoryBean.Category>?) : BaseRecyclerAdapter<CommodityCategoryBean.Category>(context, beans) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_store_search_category_grid, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityCategoryBean.Category) {
            holder.itemView.tvCategory.text = bean.name
            holder.itemView.setOnClickListener {
                // Because ChildAdapter is an inner class, it can read the outer adapter's storeId.
                StoreSearchResultUI.startUI(mContext, storeId, bean.goodsCateId, null)
            }
        }

    }
}
