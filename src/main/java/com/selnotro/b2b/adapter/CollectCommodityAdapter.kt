/*
 * Lists the user's collected commodities: each row shows a name, sale price and picture from a
 * CollectData and opens the commodity detail when tapped. A long press asks for confirmation, then
 * delete posts the item's id to the delete endpoint and, after a checked success, drops the row
 * from datas and notifies the adapter. The context must be a BaseUI, because the long press casts
 * it to one for the dialog and the request.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.selnotro.b2b.ui.CommodityDetailsUI

/**
 * 商品收藏列表适配者
 */
class CollectCommodityAdapter(context: Context) : BaseRecyclerAdapter<CollectDataBean.CollectData>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_collect_commodity, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: CollectDataBean.CollectData) {
        val tvOriginalPrice = holder.itemView.findViewById<TextView>(R.id.tvOriginalPrice)
        // The original price view is hidden on every row, so only the sale price shows.
        tvOriginalPrice.visibility = View.GONE
        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = bean.name
        val tvPrice = holder.itemView.findViewById<TextView>(R.id.tvPrice)
        // The price text is the dollar string resource with salesPrice appended as is, without
        // number formatting.
        tvPrice.text = String.format(mContext.getString(R.string.dollar) + "${bean.salesPrice}")
        val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivIcon)
        MallGlideApp.loadOss(mContext, bean.picture, ivIcon)
        holder.itemView.setOnClickListener(OnMultiClickListener {
            // Navigation passes headerId, while deletion sends id, so the two fields serve
            // different purposes.
            CommodityDetailsUI.start(mContext, bean.headerId)
        })

        holder.itemView.setOnLongClickListener {
            val ui = mContext as BaseUI
            // adapterPosition is read when confirm is pressed rather than at bind time, so the
            // removal targets the row's position at that moment.
            MessageDialog(ui).setMessage(ui.getString(R.string.mall_delete_confrim))
                    .setConfirmClick { delete(ui, bean, holder.adapterPosition) }
                    .show()
            // Returning true consumes the long press, so the tap listener does not also fire.
            return@setOnLongClickListener true
        }
    }

    private fun delete(ui: BaseUI, data: CollectDataBean.CollectData, position: Int) {
        JsonObject().also {
            it.addProperty("id", data.id)
            ui.dialogJsonHttp(true, HttpConfig.deleteMyCollect(it), it, { isOk, result ->
                val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                // The row is removed only when the call succeeds and the response parses and
                // passes httpCheck. Otherwise the raw result and the possibly null bean go to the
                // error toast.
                if (isOk && baseBean != null && baseBean.httpCheck()) {
                    datas!!.removeAt(position)
                    notifyItemRemoved(position)
                    if (position < itemCount) {
                        // This rebinds the rows that slid up. For example, removing position 1 so
                        // that itemCount becomes 4 rebinds 3 rows, positions 1 to 3.
                        notifyItemRangeChanged(position, itemCount - position)
                    }
                } else {
                    ui.showErrorToast(result, baseBean)
                }
            })
        }
    }

}
