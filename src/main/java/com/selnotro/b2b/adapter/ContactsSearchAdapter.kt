/*
 * Filters the contacts of another ContactsAdapter by nickname and shows the matches, reusing that
 * adapter's row creation and binding, then highlights the keyword in each name. Clicks are passed
 * back to the source adapter.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.setMatchingText
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ContactsBean

class ContactsSearchAdapter(context: Context,val adapter:ContactsAdapter)
    : BaseRecyclerAdapter<ContactsBean.Contacts>(context) {

    private var keyword: String?=null

    fun setKeyword(keyword: String){
        this.keyword=keyword

        // Matching is a case-sensitive substring test. Contacts with a null nickname never match,
        // and an empty keyword matches every contact that has a nickname.
        val list= mutableListOf<ContactsBean.Contacts>()
        adapter.items?.forEach {
            if(it.nickName?.contains(keyword)==true){
                list.add(it)
            }
        }
        resetNotify(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return adapter.onCreateContentViewHolder(parent) as RecyclerHolder
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: ContactsBean.Contacts) {
        adapter.onBindContentViewHolder(holder,bean)
        val textView=holder.getView<TextView>(R.id.tvName)
        setMatchingText(textView,bean.nickName?:"",keyword,R.color.c_f81231)
        holder.itemView.setOnClickListener {
            adapter.contactClick(bean)
            // The list is redrawn only when the source adapter allows selection, so rows show
            // whatever state contactClick changed.
            if(adapter.selectEnable){
                notifyDataSetChanged()
            }
        }

    }

}
