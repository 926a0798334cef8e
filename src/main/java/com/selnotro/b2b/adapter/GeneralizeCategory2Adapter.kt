/*
 * Shows second-level categories as a single-select grid that folds to ten rows when there are more
 * than ten. selectBean holds the chosen category and can only be changed here; each reset or tap
 * reports it through click. The extension flag decides whether the list is folded, and
 * getItemCount sizes the list from it. The position overload of onBindViewHolder turns the last
 * shown row into a more or fewer toggle and hands ordinary rows to the base class.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.GeneralizeCategoryBean

class GeneralizeCategory2Adapter constructor(mContext: Context, private val click: (GeneralizeCategoryBean.Category?) -> Unit) :
        BaseRecyclerAdapter<GeneralizeCategoryBean.Category>(mContext) {
    var selectBean: GeneralizeCategoryBean.Category? = null
        private set
    private var extension = false
    override fun resetNotify(resetBeans: MutableList<GeneralizeCategoryBean.Category>?) {
        // An empty or null list clears the selection and reports null, so the listener also hears
        // when there is no category. A new list starts folded.
        extension = false
        selectBean = if ((resetBeans?.size ?: 0) > 0) resetBeans!![0] else null
        click.invoke(selectBean)
        super.resetNotify(resetBeans)
    }

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // Example with 15 categories: folded gives 10 rows, nine categories plus the more toggle
        // at position 9. Expanded gives 16 rows, all 15 plus the fewer toggle at position 15. Ten
        // or fewer categories show as they are, with no toggle.
        return if (itemCount > 10) {
            if (extension) itemCount + 1 else 10
        } else itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_classification2, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        when {
            // The expanded check comes first. extension is only set from a toggle row, and a
            // toggle row exists only when there are more than ten categories.
            holder.adapterPosition == itemCount - 1 && extension -> {
                holder.itemView.findViewById<TextView>(R.id.tvClassify).text = mContext.getString(R.string.fewer)
                (holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams).width =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                holder.itemView.findViewById<TextView>(R.id.tvClassify).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.mall_catalogue_up, 0)
                holder.itemView.setOnClickListener {
                    // Toggling only changes the fold and leaves the selection and click untouched.
                    extension = !extension
                    notifyDataSetChanged()
                }
            }
            holder.adapterPosition == 9 && datas!!.size > 10 && !extension -> {
                holder.itemView.findViewById<TextView>(R.id.tvClassify).text = mContext.getString(R.string.more)
                (holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams).width =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                holder.itemView.findViewById<TextView>(R.id.tvClassify).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.mall_catalogue_more, 0)
                holder.itemView.setOnClickListener {
                    extension = !extension
                    notifyDataSetChanged()
                }
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Width and drawable are restored here because a recycled holder may last have shown a toggle
     * row with wrap width and an arrow.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, bean: GeneralizeCategoryBean.Category) {
        (holder.itemView.findViewById<TextView>(R.id.tvClassify).layoutParams as FrameLayout.LayoutParams).width =
                ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.findViewById<TextView>(R.id.tvClassify).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        holder.itemView.isSelected = bean == selectBean
        holder.itemView.findViewById<TextView>(R.id.tvClassify).text = bean.name
        holder.itemView.setOnClickListener {
            // Tapping the selected row does nothing; otherwise the new category is highlighted and
            // passed to click.
            if (holder.itemView.isSelected) return@setOnClickListener
            selectBean = bean
            notifyDataSetChanged()
            click.invoke(bean)
        }
    }
}
