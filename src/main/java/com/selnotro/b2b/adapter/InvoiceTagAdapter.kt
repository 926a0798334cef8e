/*
 * Single-choice tag list where tag holds the chosen string. A row is drawn selected when its text
 * equals tag. Tapping an unselected row makes it the tag and redraws, and resetNotify picks the
 * first entry when nothing is chosen yet.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R

class InvoiceTagAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val holder = RecyclerHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_mall_buy_now_style, parent, false))


        return holder
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        holder.getView<TextView>(R.id.tvTag).text = bean
        holder.itemView.isSelected = bean == tag
        holder.itemView.setOnClickListener {
            if (holder.itemView.isSelected) {
                // Tapping the chosen row does nothing, so a choice can be moved to another row but
                // never cleared.
                return@setOnClickListener
            }
            tag = bean
            notifyDataSetChanged()
        }
    }

    var tag: String? = null
    override fun resetNotify(resetBeans: MutableList<String>?) {
        // This only runs when the list is non-empty and no tag is set. For example, a reset with
        // ["A","B"] and a null tag sets tag to "A". A later reset keeps the existing tag even if
        // the new list lacks it.
        if ((resetBeans?.size ?: 0) > 0 && tag == null) {
            tag=resetBeans?.get(0)
        }
        super.resetNotify(resetBeans)
    }
}
