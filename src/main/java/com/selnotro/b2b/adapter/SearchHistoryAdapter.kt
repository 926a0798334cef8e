/*
 * Shows past search terms as tags. Tapping one opens the search results for that term and finishes
 * the hosting screen.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.ui.BaseUI
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.SearchHistoryBean
import com.selnotro.b2b.ui.SearchResultUI
import kotlinx.android.synthetic.main.item_mall_search_history.view.*

class SearchHistoryAdapter(context: Context) : BaseRecyclerAdapter<SearchHistoryBean.History>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_search_history, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: SearchHistoryBean.History) {
        holder.itemView.tvTag.text = bean.name
        holder.itemView.setOnClickListener {
            // A null name falls back to an empty search term. The host context is cast to BaseUI
            // so it can be finished.
            SearchResultUI.startUI(mContext, bean.name ?: "")
            (mContext as BaseUI).finish()
        }
    }
}
