/*
 * Binds an indexed contact list with section title rows and contact rows, and decides what a tap
 * means. With selectEnable, a tap flips isSelect on the contact object itself and redraws, so
 * selection lives in the beans and not in the adapter. Without it, type Default opens the user's
 * details by imId, and type Card returns the contact to the calling activity and closes it. Type
 * TeamMemberAdd additionally greys out contacts whose isEnable is false.
 */
package com.selnotro.b2b.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.ui.UserDetailsUI

import me.yokeyword.indexablerv.IndexableAdapter

class ContactsAdapter(
    val context: Context,
    val selectEnable: Boolean = true,
    val type: ContactsSelectType? = ContactsSelectType.Default,
    val imId: String? = null
) :
    IndexableAdapter<ContactsBean.Contacts>() {

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_mall_city_title, parent, false)
        return RecyclerHolder(inflate)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_mall_contacts, parent, false)
        return RecyclerHolder(inflate)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
        (holder as RecyclerHolder).setText(com.base.library.R.id.tvTitle, indexTitle)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: ContactsBean.Contacts) {
        // The check mark is shown only in selection mode, and its state is read back from
        // entity.isSelect on every bind.
        if (selectEnable) {
            (holder as RecyclerHolder).setVisibility(R.id.ivCheck, View.VISIBLE)
            holder.itemView.isSelected = entity.isSelect
        }
        // Disabling the row view means Android does not deliver taps to it, so contacts that
        // cannot be added cannot be toggled.
        if (type == ContactsSelectType.TeamMemberAdd) {
            holder.itemView.isEnabled = entity.isEnable
            (holder as RecyclerHolder).getView<View>(R.id.ivCheck).isEnabled = entity.isEnable
        }

        MallGlideApp.loadOss(this.context, entity.headIcon, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
        (holder as RecyclerHolder).setText(R.id.tvName, entity.nickName)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                contactClick(entity)
            }
        })
    }

    /**
     * With selection disabled and a type other than Default or Card, a tap does nothing.
     */
    fun contactClick(contact: ContactsBean.Contacts) {
        if (selectEnable) {
            contact.isSelect = !contact.isSelect
            notifyDataSetChanged()
        } else {
            if (type == ContactsSelectType.Default) {
                UserDetailsUI.start(this.context, contact.imId)
            } else if (type == ContactsSelectType.Card) {
                // The contact goes back as the "BEAN" extra with RESULT_OK. This branch needs
                // context to be an Activity, otherwise the cast fails.
                val intent = Intent()
                intent.putExtra("BEAN", contact)
                (context as Activity).setResult(Activity.RESULT_OK, intent)
                context.finish()
            }

        }

    }
}
