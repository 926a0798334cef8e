/*
 * Binds products to grid cells with name, sale price, original price and image, and opens the
 * product's details on tap; the class is open so other lists can reuse this binding.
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
import kotlinx.android.synthetic.main.item_mall_commodity_grid.view.*

/**
 * 商品格子：图片、名称、售价与原价，点击进入商品详情
 */
open class BaseCommodityAdapter(mContext: Context) : BaseRecyclerAdapter<Commodity>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_commodity_grid, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
        holder.itemView.tvTitle.text = bean.name
        // Both prices are the dollar string resource followed by the raw value.
        holder.itemView.tvPrice.text = mContext.getString(R.string.dollar) + bean.salesPrice
        holder.itemView.tvOriginalPrice.strikeLine()
        holder.itemView.tvOriginalPrice.text = mContext.getString(R.string.dollar) + bean.originalPrice
        MallGlideApp.loadOss(mContext, bean.picture, holder.itemView.ivIcon)
        // OnMultiClickListener drops a second tap within 800 ms, so a double tap opens details
        // once.
        holder.itemView.setOnClickListener(OnMultiClickListener {
            CommodityDetailsUI.start(mContext, bean.goodsId)
        })
    }
}
