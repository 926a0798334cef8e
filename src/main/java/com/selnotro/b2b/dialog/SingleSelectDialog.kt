/*
 * Shows a bottom-sheet dialog that lists strings and lets the user pick one. Tapping a row calls
 * make with the string and its adapter position, stores the string in select, redraws the list,
 * and closes the dialog. select is shared by the dialog and the inner adapter, so a caller can set
 * it before showing to mark a row. The list is capped at 350dp, and longer lists scroll.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.DisplayUtil
import com.base.library.view.MaxRecyclerView
import com.selnotro.b2b.R

class SingleSelectDialog(context: Activity, val make:  (String,Int) -> Unit) : Dialog(context, R.style.dialog_bottom) {

    private val adapter = StringAdapter(context)
    /**
     * Rows are matched by string equality, so if the list has duplicate strings, every copy is
     * shown as selected.
     */
    var select: String? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_single_select, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        contentView.minimumWidth = metrics.widthPixels
        val window = this.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        onWindowAttributesChanged(attributes)
        setCanceledOnTouchOutside(true)
        setContentView(contentView)
        // dp2px converts the 350dp cap to pixels for the current screen density.
        findViewById<MaxRecyclerView>(R.id.recyclerView).setMaxHeight(DisplayUtil.dp2px(context, 350f))
        findViewById<MaxRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<MaxRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setData(datas: List<String>?) {
        adapter.resetNotify(datas)
    }

    /**
     * The adapter is inner so it can read select and call make and the dialog's dismiss.
     */
    inner class StringAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val contentView = LayoutInflater.from(mContext).inflate(R.layout.item_mall_single_select, parent, false)
            return RecyclerHolder(contentView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            holder.itemView.isSelected = bean == select
            holder.setText(R.id.tvTitle, bean)
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // make runs before select is updated, so code inside the callback still sees
                    // the previous selection in select.
                    make.invoke(bean,holder.adapterPosition)
                    select = bean
                    // Rebinding every row clears the old row's selected state and marks the new
                    // one.
                    notifyDataSetChanged()
                    dismiss()
                }
            })
        }

    }
}
