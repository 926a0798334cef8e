/*
 * Shows a chat message carrying an IDCardAttachment as a contact card. inflateContentView caches
 * the views of the layout from getContentResId, and bindContentView fills them on every bind, so
 * it must run after them. Tapping the card opens UserDetailsUI for the attachment's id.
 */
package com.netease.im.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.R
import com.base.library.utils.GlideUtil
import com.netease.im.attachment.IDCardAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.selnotro.b2b.ui.UserDetailsUI

/**
 * 名片
 */
class CardHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvNickName: TextView
    private lateinit var cardLayout: View

    override fun inflateContentView() {
        ivIcon = findViewById(R.id.ivIcon)
        tvName = findViewById(R.id.tvName)
        tvNickName = findViewById(R.id.tvNickName)
        cardLayout = findViewById(com.selnotro.b2b.R.id.cardLayout)
    }

    override fun bindContentView() {
        // Throws ClassCastException if the message holds any other attachment type.
        val attachment = message.attachment as IDCardAttachment
        val icon = String.format("https://cdn.shop.example/%s", attachment.icon)
        GlideUtil.load(context, icon, ivIcon)
        tvName.text = attachment.cardName
        tvNickName.text = "昵称：" + attachment.nickName
        // The listener is set anew on each bind, so a recycled holder opens the id of the message
        // it now shows.
        cardLayout.setOnClickListener {
            UserDetailsUI.start(context, attachment.id)
        }
    }

    override fun getContentResId(): Int {
        return com.selnotro.b2b.R.layout.im_holder_card
    }

    override fun onItemLongClick(): Boolean {
        return true
    }
}
