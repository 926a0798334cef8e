/*
 * Shows email notices as rows with avatar, title, content, date and an unread dot, and opens a
 * detail screen on tap. Tapping a row also sets that notice's isRead flag, which is the flag
 * hasUnRead scans.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.EmailNoticeBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.ui.EmailInfoUI
import kotlinx.android.synthetic.main.item_mall_message.view.*

class PersonalEmailNoticeAdapter(context: Context, val formName: String, val type: MessageType) : BaseRecyclerAdapter<EmailNoticeBean.EmailNotice>(context) {
    // A notice counts as unread when isRead is anything other than exactly "1", null included. A
    // null or empty list returns false.
    fun hasUnRead(): Boolean {
        datas?.let {
            for (email in it) {
                if (email.isRead != "1") {
                    return true
                }
            }
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_message, parent, false))
        // The tvUnRead view stays hidden in every row. Unread state is shown only through
        // ivUnRead, which is set on each bind.
        holder.itemView.tvUnRead.visibility = View.GONE
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: EmailNoticeBean.EmailNotice) {
        MallGlideApp.loadOss(mContext, bean.sendHeadIcon, holder.itemView.ivAvatar)
        holder.itemView.tvTitle.text = bean.title
        holder.itemView.tvContent.text = bean.contents
        holder.itemView.tvDate.text = bean.createDate
        holder.itemView.ivUnRead.visibility = if (bean.isRead == "1") View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            notifyDataSetChanged()
            // The detail screen gets the notice under "BEAN" and the adapter's formName under
            // "TITLE".
            mContext.startActivity(Intent(mContext, EmailInfoUI::class.java).apply {
                putExtra("BEAN", bean)
                putExtra("TITLE", formName)
            })
            // This changes only the in-memory bean, so later binds hide the dot and hasUnRead
            // skips this notice.
            bean.isRead = "1"
        }
    }
}
