/*
 * Shows one row per ImageFolder with its name, picture count and a thumbnail of firstImagePath,
 * and hands the tapped folder to folderClick.
 */
package com.lanbetec.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.lanbetec.library.bean.ImageFolder

class GalleryFolderAdapter(context: Context,private val folderClick:(imageFolder:ImageFolder)->Unit) : BaseRecyclerAdapter<ImageFolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_folder, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: ImageFolder) {
        holder.setText(R.id.tvFolderName, bean.name)
        // The count is the size of picturesPaths, so 12 paths display as "12张".
        holder.setText(R.id.tvFileCounts, String.format("%s张", bean.picturesPaths.size))
        GlideUtil.load(mContext, bean.firstImagePath, holder.getView(R.id.ivIcon))
        holder.itemView.setOnClickListener {
            // The bound folder object is passed as is, and the caller decides what to load.
            folderClick(bean)
        }
    }

}
