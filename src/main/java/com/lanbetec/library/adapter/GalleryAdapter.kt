/*
 * Binds image paths into thumbnail items for single or multiple choice, while the listener holds
 * the selection. In multiple mode the check view adds or removes the path and rebinds the item,
 * and tapping the image opens PreviewUI. In single mode the check view is hidden and tapping the
 * image calls add at once.
 */
package com.lanbetec.library.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.lanbetec.library.ui.PreviewUI

class GalleryAdapter(context: Context, private val isSingle: Boolean, private val listener: OnChooseChangeListener) :
    BaseRecyclerAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        val imageView = holder.getView<ImageView>(R.id.ivImage)
        GlideUtil.load(mContext, bean, imageView)
        if (isSingle) {
            holder.setVisibility(R.id.check, View.GONE)
        } else {
            // Selection is read from the listener on every bind, so a recycled view never keeps
            // another path's state.
            holder.itemView.isSelected = listener.containsKey(bean)
            if (holder.itemView.isSelected) {
                // Selected items get the stronger tint (alpha 0x55 against 0x22).
                imageView.setColorFilter(Color.parseColor("#55000000"))
            } else {
                imageView.setColorFilter(Color.parseColor("#22000000"))
            }
            holder.setOnClickListener(R.id.check, View.OnClickListener {
                if (holder.itemView.isSelected) {
                    listener.remove(bean)
                } else {
                    listener.add(bean)
                }
                // Rebinding recomputes isSelected and the tint from containsKey after the change.
                notifyItemChanged(holder.adapterPosition)
            })
        }

        holder.itemView.setOnClickListener {
            if (isSingle) {
                listener.add(bean)
            } else {
                PreviewUI.start(mContext, mutableListOf(bean))
            }
        }
    }

    /**
     * Paths are the keys, so the same path in two items shares one selection state.
     */
    interface OnChooseChangeListener {
        fun remove(path: String)
        fun add(path: String)
        fun containsKey(path: String): Boolean
    }

}
