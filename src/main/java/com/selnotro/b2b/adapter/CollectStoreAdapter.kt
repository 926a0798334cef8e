/*
 * Lists the user's collected stores with a logo and a name, and opens the store detail when a row
 * is tapped. A long press opens a confirmation dialog whose confirm action calls delete, which
 * sends the record's id and removes the row only after a checked success. The context must be a
 * BaseUI, or the cast on long press throws a ClassCastException.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CollectDataBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.StoreDetailsUI

/**
 * 收藏店铺
 */
class CollectStoreAdapter(context: Context) : BaseRecyclerAdapter<CollectDataBean.CollectData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_collect_store, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CollectDataBean.CollectData) {
        MallGlideApp.loadOss(mContext, bean.logo, holder.itemView.findViewById(R.id.ivIcon))
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.storeName
        holder.itemView.setOnClickListener(OnMultiClickListener {
            // headerId picks the store to open, while delete sends id to identify the collection
            // record.
            StoreDetailsUI.start(mContext, bean.headerId)
        })

        holder.itemView.setOnLongClickListener {
            val ui = mContext as BaseUI
            // The position comes from adapterPosition when confirm is pressed, so it reflects any
            // rows removed earlier.
            MessageDialog(ui).setMessage(ui.getString(R.string.mall_delete_confrim))
                    .setConfirmClick { delete(ui, bean, holder.adapterPosition) }
                    .show()
            // Returning true marks the long press as handled, so no tap follows.
            return@setOnLongClickListener true
        }
    }

    private fun delete(ui: BaseUI, data: CollectDataBean.CollectData, position: Int) {
        JsonObject().also {
            it.addProperty("id", data.id)
            ui.dialogJsonHttp(true, HttpConfig.deleteMyCollect(it), it, { isOk, result ->
                val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                // The row is dropped only on success with a parsed bean passing httpCheck.
                // Anything else shows the error toast.
                if (isOk && baseBean != null && baseBean.httpCheck()) {
                    datas!!.removeAt(position)
                    notifyItemRemoved(position)
                    if (position < itemCount) {
                        // This runs only if rows remain after the removed one, and it rebinds
                        // itemCount minus position rows starting at the freed slot.
                        notifyItemRangeChanged(position, itemCount - position)
                    }
                } else {
                    ui.showErrorToast(result, baseBean)
                }
            })
        }
    }

}
