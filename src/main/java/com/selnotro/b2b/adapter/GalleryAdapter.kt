/*
 * Displays a list of image paths loaded through Glide, and tapping a row opens a preview of the
 * whole list at that row. The class is open so subclasses can change the binding.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.lanbetec.library.ui.PreviewUI
import com.selnotro.b2b.R

open class GalleryAdapter(context: Context, beans: MutableList<String>?)
    : BaseRecyclerAdapter<String>(context, beans) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_gallery, parent, false))
    }


    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        GlideUtil.load(mContext, bean, holder.getView(R.id.ivImage))
        holder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, so the preview opens at the row's
            // current index.
            PreviewUI.start(mContext, datas!!, holder.adapterPosition)
        }
    }

}
