/*
 * Holds up to maxSize local image paths for an email and shows a trailing add tile while there is
 * still room. The add tile calls addClick. Each image tile loads through Glide, has a delete
 * button that removes it, and opens a preview of all paths.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.lanbetec.library.ui.PreviewUI
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.item_mall_email_image.view.*

class EmailImageAdapter(context: Context, val maxSize: Int=5, val addClick: () -> Unit)
    : BaseRecyclerAdapter<String>(context) {
    // One extra slot for the add button until maxSize is reached
    override fun getItemCount(): Int {
        val count = super.getItemCount()+1
        // With maxSize 5, three images give 4 slots and four images give 5 slots, the last being
        // the add tile. Five images also give 5 slots, none of them the add tile.
        return if (count >= maxSize) maxSize
        else count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_email_image, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // The last slot is the add tile only while fewer than maxSize images are held. At the cap
        // every slot shows an image.
        if (position == itemCount - 1 && super.getItemCount()<maxSize) {
            holder.itemView.ivIcon.setImageResource(R.mipmap.mall_image_add)
            holder.itemView.btnDelete.visibility = View.GONE
            holder.itemView.ivIcon.setOnClickListener {
                addClick()
            }

        } else {
            GlideUtil.load(mContext, getItem(position), holder.itemView.ivIcon)
            holder.itemView.btnDelete.visibility = View.VISIBLE
            holder.itemView.btnDelete.setOnClickListener {
                remove(position)
            }
            holder.itemView.ivIcon.setOnClickListener {
                // The preview receives the full path list and starts at the tapped image.
                PreviewUI.start(mContext,datas!!,position)
            }

        }
    }
}
