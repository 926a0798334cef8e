/*
 * Binds each Commodity to a group-buying row showing its name, a struck-through original price,
 * the sales price and an image loaded through MallGlideApp.loadOss. Tapping the row opens
 * CommodityDetailsUI for the item's goodsId.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.strikeLine
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI
import kotlinx.android.synthetic.main.item_mall_group_buying.view.*

class GroupBuyingAdapter(mContext: Context) : BaseRecyclerAdapter<Commodity>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_group_buying, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        holder.itemView.evTitle.text = bean.name
        holder.itemView.tvOriginalPrice.strikeLine()
        // Each price label is the R.string.dollar text followed directly by the raw price value,
        // so a sales price of 12.5 shows as that symbol then "12.5".
        holder.itemView.tvOriginalPrice.text = (mContext.getString(R.string.dollar) + bean.originalPrice).format()
        holder.itemView.tvPrice.text = (mContext.getString(R.string.dollar) + bean.salesPrice).format()
        MallGlideApp.loadOss(mContext, bean.picture, holder.itemView.ivIcon)
        holder.itemView.btnAddShopCar.setOnClickListener {

        }
        // The listener is set again on every bind, so a recycled row always opens the goodsId of
        // the bean it currently shows.
        holder.itemView.setOnClickListener(OnMultiClickListener {
            CommodityDetailsUI.start(mContext, bean.goodsId)
        })
    }
}
