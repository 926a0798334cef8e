/*
 * Lists keyword suggestions and renders each name against the keyword typed so far. resetNotify
 * stores that keyword along with the new list. Tapping a suggestion opens search results for it
 * and finishes the host screen.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.setMatchingText
import com.base.library.ui.BaseUI
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.MatchingKeywordBean
import com.selnotro.b2b.ui.SearchResultUI
import kotlinx.android.synthetic.main.item_mall_search_matching.view.*

class SearchMatchingAdapter(context: Context) : BaseRecyclerAdapter<MatchingKeywordBean.Matching>(context) {
    private var keyword = ""

    fun resetNotify(keyword: String, beans: MutableList<MatchingKeywordBean.Matching>?) {
        // The keyword is stored before the list is reset, so the rows redrawn by the reset use the
        // new keyword.
        this.keyword = keyword
        super.resetNotify(beans)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_search_matching, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: MatchingKeywordBean.Matching) {
        // Uses the keyword from the last resetNotify call, with black passed as the colour
        // resource.
        holder.itemView.tvText.setMatchingText(bean.name, keyword, android.R.color.black)
        holder.itemView.setOnClickListener {
            // As in the history list, a null name becomes an empty term before the results screen
            // opens.
            SearchResultUI.startUI(mContext, bean.name ?: "")
            (mContext as BaseUI).finish()
        }
    }
}
