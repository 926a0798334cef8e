/*
 * Shows a chat message carrying a CommodityAttachment as a product card with image, name and
 * price. The views cached by inflateContentView are refilled by bindContentView on every bind, and
 * tapping the card opens CommodityDetailsUI for the attachment's id.
 */
package com.netease.im.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.R
import com.base.library.utils.GlideUtil
import com.netease.im.attachment.CommodityAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.selnotro.b2b.ui.CommodityDetailsUI

/**
 * 商品
 */
class CommodityHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var commodityLayout: View

    override fun inflateContentView() {
        ivIcon = findViewById(R.id.ivIcon)
        tvTitle = findViewById(R.id.tvTitle)
        tvPrice = findViewById(R.id.tvPrice)
        commodityLayout = findViewById(R.id.commodityLayout)
    }

    override fun bindContentView() {
        // Throws ClassCastException if the message holds any other attachment type.
        val attachment = message.attachment as CommodityAttachment
        // As in the contact card, the stored icon is a relative path appended to the CDN base.
        val icon = String.format("https://cdn.shop.example/%s", attachment.icon)
        GlideUtil.load(context, icon, ivIcon)
        tvTitle.text = attachment.name
        // The price is shown as stored after a yuan sign, so a price of 12.5 reads ￥12.5.
        tvPrice.text = "￥" + attachment.price
        // The listener is replaced on each bind, so the captured id matches the message currently
        // bound.
        commodityLayout.setOnClickListener {
            CommodityDetailsUI.start(context, attachment.id)
        }
    }

    override fun getContentResId(): Int {
        return com.selnotro.b2b.R.layout.im_holder_commodity
    }

    override fun onItemLongClick(): Boolean {
        return true
    }
}
