/*
 * Shows a read-only grid of stored image keys. Each tile loads through MallGlideApp.loadOss with
 * its delete button hidden, and a tap opens a preview of all images.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.lanbetec.library.ui.PreviewUI
import com.selnotro.b2b.R
import com.selnotro.b2b.config.MallGlideApp
import kotlinx.android.synthetic.main.item_mall_email_image.view.*

class EmailImageRemoteAdapter(context: Context, beans: MutableList<String>?)
    : BaseRecyclerAdapter<String>(context, beans) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_email_image, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        MallGlideApp.loadOss(mContext, getItem(position), holder.itemView.ivIcon)
        holder.itemView.btnDelete.visibility = View.GONE
        holder.itemView.ivIcon.setOnClickListener {
            // The grid loads the raw keys through loadOss, but the preview needs full URLs, so
            // each key is inserted into the URL template before the list is passed on.
            val list=datas!!.map {
                "https://oss-files.example/%s".format(it)
            }
            PreviewUI.start(mContext,list,position)
        }
    }
}
