/*
 * Binds product reviews: avatar, nickname, text, date and a nested three-column grid of pictures.
 * Each row's inner RecyclerView gets its layout manager, spacing decoration and MallGalleryAdapter
 * only on the first bind. On later binds of a recycled row, the existing gallery adapter is reused
 * and refilled with that review's pictures.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.EvaluateBean
import com.selnotro.b2b.config.MallGlideApp

class CommodityEvaluateAdapter(mContext: Context) : BaseRecyclerAdapter<EvaluateBean.Evaluate>(mContext) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_commodity_evaluate, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: EvaluateBean.Evaluate) {
        MallGlideApp.loadOssAvatar(mContext, bean.headIcon, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
        holder.itemView.findViewById<TextView>(R.id.tvEvaluate).text = bean.contents
        holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createDateStr


        val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        var adapterNew = recyclerView.adapter as MallGalleryAdapter?
        if (adapterNew == null) {
            recyclerView.layoutManager = GridLayoutManager(mContext, 3)
            val decoration = DisplayUtil.dp2px(mContext, 5F)
            recyclerView.addItemDecoration(GridDecoration(mContext).setDivider(decoration, decoration))
            recyclerView.isNestedScrollingEnabled = false
            adapterNew = MallGalleryAdapter(mContext)
            recyclerView.adapter = adapterNew
        }
        adapterNew.resetNotify(bean.getPictures())
        // The grid is hidden when the review has no pictures, so an empty area takes no space.
        recyclerView.visibility = if (adapterNew.itemCount <= 0) View.GONE else View.VISIBLE
    }
}
