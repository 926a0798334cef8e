/*
 * Lists contact search results, each row showing the contact's avatar, loaded from headIcon
 * through MallGlideApp.loadOssAvatar, and its nickname. Rows are inflated from item_mall_contacts
 * and their views are reached through the synthetic properties on itemView. Tapping a row opens
 * UserDetailsUI for that contact's imId.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.UserDetailsUI
import kotlinx.android.synthetic.main.item_mall_contacts.view.*

class UserSearchAdapter(mContext: Context) : BaseRecyclerAdapter<ContactsBean.Contacts>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_contacts, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: ContactsBean.Contacts) {
        MallGlideApp.loadOssAvatar(mContext, bean.headIcon, holder.itemView.ivAvatar)
        holder.itemView.tvName.text = bean.nickName
        holder.itemView.setOnClickListener {
            UserDetailsUI.start(mContext, bean.imId)
        }
    }
}
