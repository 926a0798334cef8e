/*
 * Shows a store's coupons in a grid, each cell giving the fill amount threshold and the reduce
 * amount. It hands the tapped coupon to the make callback supplied by the caller, so the caller
 * alone decides what a tap does.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.DiscountCoupon
import kotlinx.android.synthetic.main.item_mall_store_home_coupon_grid.view.*

/**
 * 店铺-主页-代金券-适配器
 *
 */
class StoreHomeCouponAdapter(context: Context, val make: ((DiscountCoupon) -> Unit)) : BaseRecyclerAdapter<DiscountCoupon>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_store_home_coupon_grid, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: DiscountCoupon) {
        // fillAmount is formatted into the mall_fm_store_home_coupon_fill string resource.
        holder.itemView.tvMax.text = mContext.getString(R.string.mall_fm_store_home_coupon_fill, bean.fillAmount)
        holder.itemView.tvAmount.text = mContext.getString(R.string.dollar) + bean.reduceAmount
        // The listener is set again on every bind, so a recycled cell passes its current coupon.
        holder.itemView.setOnClickListener {
            make.invoke(bean)
        }
    }

}
