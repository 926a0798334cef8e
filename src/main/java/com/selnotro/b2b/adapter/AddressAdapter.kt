/*
 * Binds shipping addresses to list rows and passes a tapped address to click.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.AddressBean
import kotlinx.android.synthetic.main.item_mall_address.view.*

/**
 * 收货地址列表，点击地址交给click
 */
class AddressAdapter(mContext: Context, private val click: (AddressBean.Address) -> Unit) : BaseRecyclerAdapter<AddressBean.Address>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_address, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: AddressBean.Address) {
        // Shown as consignee(mobile).
        holder.itemView.tvRecipients.text = String.format("%s(%s)", bean.consignee, bean.mobile)
        // Province, city, district and street are joined with no separator.
        holder.itemView.tvAddress.text = String.format("%s%s%s%s", bean.province, bean.city, bean.district, bean.address)
        // The default tag shows only for the default address.
        holder.itemView.tvDefault.visibility = if (bean.defaults) View.VISIBLE else View.GONE
        // Set on every bind so a recycled row reports its current address.
        holder.itemView.setOnClickListener { click(bean) }
    }
}
