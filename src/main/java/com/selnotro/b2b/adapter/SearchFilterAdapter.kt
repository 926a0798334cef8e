/*
 * Lists filter options under one header view and tracks a single selected option. The header takes
 * adapter position 0, so every data position is shifted by one. Tapping an unselected option makes
 * it the selection and redraws all rows. reset() clears the selection.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.FilterBean

class SearchFilterAdapter(mContext: Context, val headerView: View) : BaseRecyclerAdapter<FilterBean.Filter>(mContext) {
    /**
     * Holds the chosen option, compared with == against each bound bean. It is null when nothing
     * is chosen.
     */
    var selectBean: FilterBean.Filter? = null

    fun reset() {
        selectBean = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Adds one slot for the header. For example, 4 filters give 5 rows.
        return super.getItemCount() + 1
    }

    // Position 0 is the header view (type 1), the rest are filter items (type 0)
    override fun getItemViewType(position: Int): Int {
        return position.takeIf { it == 0 }?.let { 1 } ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return if (viewType == 1) {
            RecyclerHolder(headerView)
        } else {
            RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_filter_search, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            // Only item rows are bound, using the data index. For example, adapter position 3
            // binds filter 2. The header view is left as it was passed in.
            super.onBindViewHolder(holder, position - 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: FilterBean.Filter) {
        holder.itemView.isSelected = selectBean == bean
        holder.setText(R.id.tvText, bean.name)
        holder.itemView.setOnClickListener {
            // Tapping the option that is already selected does nothing, so only reset() can clear
            // a selection.
            if (!it.isSelected) {
                selectBean = bean
                notifyDataSetChanged()
            }
        }
    }
}
