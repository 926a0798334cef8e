/*
 * Shows promotion categories as a grid of tiles, each with a picture and a name. Each tap starts
 * GeneralizeCenterUI with the category's promotionCateId under the extra "ID" and its name under
 * "TITLE".
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.GeneralizeCategoryBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.GeneralizeCenterUI

/**推广分类宫格*/
class GeneralizeHeaderGridAdapter constructor(mContext: Context) :
        BaseRecyclerAdapter<GeneralizeCategoryBean.Category>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_mall_generalize_header_grid, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: GeneralizeCategoryBean.Category) {
        MallGlideApp.loadOss(mContext, bean.picture, holder.getView<ImageView>(R.id.ivImage))
        holder.setText(R.id.tvTitle, bean.name)
        // The intent is built at tap time from the bean bound to this holder, so a recycled tile
        // opens the category it currently shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, GeneralizeCenterUI::class.java)
            intent.putExtra("ID", bean.promotionCateId)
            intent.putExtra("TITLE",bean.name)
            mContext.startActivity(intent)
        }
    }
}
