/*
 * Shows brochures as rows with picture and title; a tap hands the item to the click callback, and
 * a long press asks to confirm deletion. Confirming posts the item's id through the hosting
 * BaseUI, which must be the adapter's context; a checked success removes the row, and anything
 * else shows an error toast.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.BrochureBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.item_mall_brochure.view.*

/**
 * 杂志
 */
class BrochureAdapter(context: Context, val click: (BrochureBean.Brochure) -> Unit) : BaseRecyclerAdapter<BrochureBean.Brochure>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mall_brochure, parent, false)
        return RecyclerHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: BrochureBean.Brochure) {
        MallGlideApp.loadOss(mContext, bean.picture, holder.itemView.ivIcon)
        holder.itemView.tvTitle.text = bean.title
        holder.itemView.setOnClickListener {
            click.invoke(bean)
        }
        holder.itemView.setOnLongClickListener {
            val ui = mContext as BaseUI
            val dialog = MessageDialog(ui)
            dialog.setMessage(ui.getString(R.string.mall_delete_confrim))
                    .setConfirmClick(View.OnClickListener {
                        // The position is read when confirm is pressed, so it reflects any moves
                        // since the row was bound.
                        delete(ui, bean, holder.adapterPosition)
                    }).show()
            true
        }
    }

    private fun delete(ui: BaseUI, data: BrochureBean.Brochure, position: Int) {
        val json = JsonObject()
        json.addProperty("id", data.id)
        ui.dialogJsonHttp(true, HttpConfig.deleteMyCollect(json), json, { isOk, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            // Success needs the transport flag, a reply that parses to BaseBean and a passing
            // httpCheck.
            if (isOk && bean != null && bean.httpCheck()) {
                datas!!.removeAt(position)
                notifyItemRemoved(position)
                // Rows after the removed one have shifted up, e.g. removing index 1 of 5 leaves 4
                // items and refreshes indexes 1 to 3, while removing the last row skips this.
                if (position < itemCount) {
                    notifyItemRangeChanged(position, itemCount - position)
                }
            } else {
                ui.showErrorToast(result, bean)
            }
        })
    }
}
