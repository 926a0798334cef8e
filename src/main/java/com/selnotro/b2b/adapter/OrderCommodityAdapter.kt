/*
 * Shows the commodities of an order as RecyclerView rows: each row inflates one fixed item layout,
 * loads the picture through MallGlideApp.loadOss, and fills in the name, attribute text, price
 * after the R.string.dollar text and quantity after "x". Taps go through OnMultiClickListener,
 * where the listener set by interceptTouch, or else the clickble flag, decides whether the tap
 * opens CommodityDetailsUI for the goodsId.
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
import com.base.library.config.OnMultiClickListener
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.OrderCommodity
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI

class OrderCommodityAdapter(
    context: Context, beans: MutableList<OrderCommodity>?,
    val clickble: Boolean = true
) : BaseRecyclerAdapter<OrderCommodity>(context, beans) {
    private var interceptClick: View.OnClickListener? = null

    /**
     * Returns the adapter so the call can be chained after construction; the field is read when a
     * tap happens, so setting it after rows are bound still affects them.
     */
    fun interceptTouch(click: View.OnClickListener): OrderCommodityAdapter {
        interceptClick = click
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_mall_order_commodity, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderCommodity) {
        MallGlideApp.loadOss(
            mContext,
            bean.picture,
            holder.itemView.findViewById<ImageView>(R.id.ivCommodityIcon)
        )
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.goodsName
        holder.itemView.findViewById<TextView>(R.id.tvStyle).text = bean.attributeText
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
            String.format("${mContext.getString(R.string.dollar)}${bean.price}")
        // A quantity of 3 shows as "x3".
        holder.itemView.findViewById<TextView>(R.id.tvNum).text =
            String.format("x${bean.quantity}")
        // An intercepting listener takes precedence over opening the commodity details
        holder.itemView.setOnClickListener(OnMultiClickListener {
            if (interceptClick != null) {
                interceptClick!!.onClick(it)
            } else {
                // With no interceptor and clickble false, a tap does nothing; clickble defaults to
                // true.
                if (clickble) {
                    CommodityDetailsUI.start(mContext, bean.goodsId)
                }
            }
        })
    }
}
