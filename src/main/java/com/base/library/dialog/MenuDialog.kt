/*
 * A bottom-anchored menu dialog that lists entries in a RecyclerView above a cancel button. The
 * constructor inflates the layout, pins the window to the bottom and installs a shared string
 * adapter. One setMenus overload refills that adapter and stores the click callback. The other
 * swaps in any MenuAdapter subclass. MenuAdapter rounds the corners of the first and last rows,
 * and binds String items itself.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.decoration.LinearDecoration
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil

class MenuDialog(context: BaseUI) : Dialog(context, R.style.dialog_bottom) {
    private var menuClick: (String) -> Unit = {}
    /**
     * The lambda reads the menuClick field at click time, so a callback stored later by setMenus
     * takes effect without rebuilding the adapter.
     */
    private val defaultMenuAdapter: MenuAdapter<String> = MenuAdapter(context) { menuClick(it) }

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE) //这里加上可以不显示标题栏
        window!!.attributes.gravity = Gravity.BOTTOM
        // Changing gravity on the attributes object alone is not enough; passing it back applies
        // the bottom placement to the window.
        onWindowAttributesChanged(window!!.attributes)
        setCanceledOnTouchOutside(true)
        setContentView(rootView)
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearDecoration(context).setDivider(DisplayUtil.dp2px(context, 0.5f)).setColor(R.color.line))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = defaultMenuAdapter
    }

    /**
     * Reattaches the default adapter first, so this also undoes an earlier custom-adapter call,
     * then reloads the items and replaces the previous callback.
     */
    fun setMenus(menus: MutableList<String>, menuClick: (String) -> Unit) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = defaultMenuAdapter
        defaultMenuAdapter.resetNotify(menus)
        this.menuClick = menuClick
    }

    /**
     * A custom adapter handles its own clicks; the string callback stored by the other overload is
     * not used while it is attached.
     */
    fun setMenus(menuAdapter: MenuAdapter<*>) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = menuAdapter
    }

    open class MenuAdapter<T>(context: Context, private val menuClick: (T) -> Unit = {}) : BaseRecyclerAdapter<T>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_menu, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Picks a background from the row's place. With 3 items, row 0 gets the rounded-top
            // shape, row 1 the plain selector, and row 2 the rounded-bottom shape. With 1 item,
            // that row is rounded on both ends.
            when {
                itemCount == 1 -> holder.itemView.setBackgroundResource(R.drawable.btn_dialog_round)
                holder.adapterPosition == 0 -> holder.itemView.setBackgroundResource(R.drawable.btn_dialog_round_top)
                holder.adapterPosition == itemCount - 1 -> holder.itemView.setBackgroundResource(R.drawable.btn_dialog_round_bottom)
                else -> holder.itemView.setBackgroundResource(R.drawable.item_select)
            }
            val t = getItem(position)
            if (t is String) {
                holder.setText(R.id.tvMenu, t)
                holder.itemView.setOnClickListener { menuClick(t) }
            } else {
                onBindViewHolder(holder, t!!)
            }
        }
    }
}
