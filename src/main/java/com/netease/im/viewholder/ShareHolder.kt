/*
 * Shows a chat message carrying a ShareAttachment as a card with image, title and description,
 * filled by bindContentView from the views cached in inflateContentView. Unlike the contact and
 * product holders, it loads the icon as given without a CDN prefix, attaches no click handler and
 * clears the background of the message's content container.
 */
package com.netease.im.viewholder

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.R
import com.base.library.utils.GlideUtil
import com.netease.im.attachment.ShareAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/**
 * 分享布局
 */
class ShareHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvDescription: TextView
    private lateinit var shareLayout: View

    override fun inflateContentView() {
        ivIcon = findViewById(R.id.ivIcon)
        tvTitle = findViewById(R.id.tvTitle)
        tvDescription = findViewById(com.selnotro.b2b.R.id.tvDescription)
        shareLayout = findViewById(com.selnotro.b2b.R.id.shareLayout)
    }

    override fun bindContentView() {
        val attachment = message.attachment as ShareAttachment
        // The icon value is used as a full address, with no base prepended.
        GlideUtil.load(context, attachment.icon, ivIcon)
        tvTitle.text = attachment.title
        tvDescription.text = attachment.description
        // This is reset on every bind, so the container shows no colour behind the share card.
        contentContainer.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun getContentResId(): Int {
        return com.selnotro.b2b.R.layout.im_holder_share
    }

    override fun onItemLongClick(): Boolean {
        return true
    }
}
