/*
 * Keeps a single selected first-level category and reports it through change. Loading a non-empty
 * list selects its first entry and reports it before the base adapter refreshes. Tapping an
 * unselected row moves the selection, redraws every row and reports the new entry. The highlight
 * comes from comparing each bean with selectBean when the row is bound.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityCategoryBean

class CommodityCategory1Adapter(mContext: Context, val change: (category: CommodityCategoryBean.Category) -> Unit) :
    BaseRecyclerAdapter<CommodityCategoryBean.Category>(mContext) {

    private var selectBean: CommodityCategoryBean.Category? = null

    override fun resetNotify(resetBeans: MutableList<CommodityCategoryBean.Category>?) {
        if ((resetBeans?.size ?: 0) > 0) {
            selectBean = resetBeans!![0]
            change(selectBean!!)
        }
        super.resetNotify(resetBeans)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_classification1, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityCategoryBean.Category) {

        holder.itemView.isSelected = bean == selectBean

        holder.itemView.findViewById<TextView>(R.id.tvClassify).text = bean.name

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the row that is already selected does nothing, so change fires only when
                // the selection actually moves.
                if (holder.itemView.isSelected) return
                selectBean = bean
                notifyDataSetChanged()
                change(selectBean!!)
            }
        })
    }

}
