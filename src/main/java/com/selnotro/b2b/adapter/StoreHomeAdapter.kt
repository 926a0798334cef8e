/*
 * Lays out a store's home page as groups, one per template: a category name header followed by
 * that template's goods in a grid cell layout. Group and child counts come from datas and each
 * goodsList, and they count 0 when either is null. The bind methods use !! on the same lists, so
 * they rely on those counts to stay in range. Tapping a goods cell opens the commodity detail
 * screen for its goodsId.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.View

import com.base.library.adapter.ExpandableAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.bean.StoreHomeBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI
import kotlinx.android.synthetic.main.item_mall_commodity_grid.view.*

/**
 * 店铺-主页-适配器
 *
 */
class StoreHomeAdapter(val context: Context) : ExpandableAdapter<StoreHomeBean.Template>(context) {

    override fun getGroupCount(): Int {
        return datas?.size ?: 0
    }

    override fun getChildCount(groupPosition: Int): Int {
        // A template with a null goodsList shows only its header.
        return datas?.get(groupPosition)?.goodsList?.size ?: 0
    }

    override fun getGroupLayout(): Int {
        return R.layout.item_mall_store_category_name
    }

    override fun getChildLayout(): Int {
        return R.layout.item_mall_commodity_grid
    }

    override fun onBindGroup(holder: RecyclerHolder, groupPosition: Int) {
        holder.setText(R.id.tvGroupName, datas!![groupPosition].cateName)
    }

    override fun onBindChild(holder: RecyclerHolder, groupPosition: Int, childPosition: Int) {
        val commodity = datas!![groupPosition].goodsList!![childPosition]
        // The original price is hidden on every bind, so a recycled cell never shows it.
        holder.itemView.tvOriginalPrice.visibility = View.GONE
        holder.itemView.tvTitle.text = commodity.name
        // The text is the dollar string resource followed by salesPrice.
        holder.itemView.tvPrice.text = String.format(mContext.getString(R.string.dollar) + commodity.salesPrice)
        MallGlideApp.loadOss(mContext, commodity.picture, holder.itemView.ivIcon)

        holder.itemView.setOnClickListener(OnMultiClickListener {
            CommodityDetailsUI.start(context, commodity.goodsId)
        })
    }

}
