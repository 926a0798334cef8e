/*
 * Shows second-level categories and folds the list to ten rows when it holds more than ten. While
 * folded, position 9 becomes a "more" button; while expanded, one extra row past the last category
 * becomes a "fewer" button. Both buttons flip extension and redraw. getItemCount and the
 * position-based onBindViewHolder must agree on which positions are buttons. Category rows keep a
 * single selection in selectBean and report it through click.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityCategoryBean

class CommodityCategory2Adapter(mContext: Context, private val click: (category: CommodityCategoryBean.Category?) -> Unit) :
    BaseRecyclerAdapter<CommodityCategoryBean.Category>(mContext) {
    var selectBean: CommodityCategoryBean.Category? = null
        private set

    private var extension = false

    /**
     * Unlike the first-level adapter, a null or empty list clears the selection and calls click
     * with null. A new list starts folded.
     */
    override fun resetNotify(resetBeans: MutableList<CommodityCategoryBean.Category>?) {
        extension = false
        selectBean = if ((resetBeans?.size ?: 0) > 0) resetBeans!![0] else null
        click(selectBean)
        super.resetNotify(resetBeans)
    }

    /**
     * With 15 categories this returns 10 while folded (nine categories plus the more button) and
     * 16 while expanded (all 15 plus the fewer button). Ten or fewer categories are returned
     * unchanged.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount()
        if (count > 10) {
            return if (extension) {
                return count + 1
            } else {
                10
            }
        } else return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_classification2, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // The fewer row exists only while expanded, as the extra last position that getItemCount
        // adds.
        if (holder.adapterPosition == itemCount - 1 && extension) {//收起
            holder.itemView.findViewById<TextView>(R.id.tvClassify).text = mContext.getString(R.string.fewer)
            val layoutParams = holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.itemView
                .findViewById<TextView>(R.id.tvClassify)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.mall_catalogue_up, 0)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    extension = !extension
                    notifyDataSetChanged()
                }
            })
        } else if (holder.adapterPosition == 9 && datas!!.size > 10 && !extension) {//更多
            holder.itemView.findViewById<TextView>(R.id.tvClassify).text = mContext.getString(R.string.more)
            val layoutParams = holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.itemView
                .findViewById<TextView>(R.id.tvClassify)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.mall_catalogue_more, 0)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    extension = !extension
                    notifyDataSetChanged()
                }
            })
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityCategoryBean.Category) {
        // Rows are recycled between button and category roles, so this resets the width and end
        // drawable that the button branches change.
        val layoutParams = holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.findViewById<TextView>(R.id.tvClassify).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        holder.itemView.isSelected = bean == selectBean
        holder.itemView.findViewById<TextView>(R.id.tvClassify).text = bean.name
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignoring taps on the selected row keeps click from firing twice for the same
                // category.
                if (holder.itemView.isSelected) return
                selectBean = bean
                notifyDataSetChanged()
                click(bean)
            }
        })
    }
}
