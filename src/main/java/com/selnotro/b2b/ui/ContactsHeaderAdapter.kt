/*
 * Supplies a single header row above the indexed contacts list. It inflates a layout and wires
 * taps on its search field, group-chat button and new-friend button so that each opens its own
 * screen through the owning ContactsUI. The bound entity string is not read.
 */
package com.selnotro.b2b.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import me.yokeyword.indexablerv.IndexableHeaderAdapter

class ContactsHeaderAdapter(
    private val ui: ContactsUI,
    index: String,
    suspensionTag: String?,
    datas: MutableList<String>?
) :
    IndexableHeaderAdapter<String>(index, suspensionTag, datas) {
    /**
     * Returns the same view type for every header item, as this header inflates one layout.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(ui)
                .inflate(R.layout.header_mall_ui_contacts, parent, false)
        return RecyclerHolder(view)
    }

    /**
     * The click listeners are set again on each bind; each opens its target through ui.openUI.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: String?) {
        val holder = holder as RecyclerHolder
        holder.apply {
            setOnClickListener(R.id.etSearch, View.OnClickListener {
                ui.openUI(UserSearchUI::class.java)
            })
            setOnClickListener(R.id.btnGroupChat, View.OnClickListener {
                ui.openUI(TeamListUI::class.java)
            })
            setOnClickListener(R.id.btnNewFriend, View.OnClickListener {
                ui.openUI(NewFriendUI::class.java)
            })
        }
    }
}
