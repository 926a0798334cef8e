/*
 * Shows first-level categories as a single-select list and reports the chosen one through change.
 * A non-empty list selects its first item and reports it before the rows are bound. A tap on
 * another row moves the selection, rebinds all rows so only that one is highlighted, then reports
 * it.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.GeneralizeCategoryBean

class GeneralizeCategory1Adapter constructor(mContext: Context, val change: (GeneralizeCategoryBean.Category) -> Unit) :
        BaseRecyclerAdapter<GeneralizeCategoryBean.Category>(mContext) {
    private var selectBean: GeneralizeCategoryBean.Category? = null

    override fun resetNotify(resetBeans: MutableList<GeneralizeCategoryBean.Category>?) {
        // An empty or null list keeps the previous selection and sends no callback.
        if ((resetBeans?.size ?: 0) > 0) {
            selectBean = resetBeans!![0]
            change.invoke(selectBean!!)
        }
        super.resetNotify(resetBeans)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_classification1, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: GeneralizeCategoryBean.Category) {
        holder.itemView.isSelected = bean == selectBean
        holder.itemView.findViewById<TextView>(R.id.tvClassify).text = bean.name
        holder.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing, so change fires once for each
            // real switch.
            if (holder.itemView.isSelected) return@setOnClickListener
            selectBean = bean
            notifyDataSetChanged()
            change.invoke(selectBean!!)
        }
    }
}
