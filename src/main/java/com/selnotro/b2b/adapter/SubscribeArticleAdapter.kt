/*
 * Shows subscription article groups, one outer row per group: the group's first article is the
 * header row with image, title and date, and the rest appear in a nested list. Each row holder
 * creates its nested MsgAdapter once and later rebinds only hand it a new list through
 * resetNotify. In both levels a tap opens commodity details when isCommodity is true, and
 * otherwise opens a web page built from the article url.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ArticlesBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.WebUI

class SubscribeArticleAdapter(mContext: Context) : BaseRecyclerAdapter<ArticlesBean.ArticleList>(mContext) {

	/**创建RecyclerHolder*/
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
		val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_subscribe_msg, parent, false)
		return RecyclerHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerHolder, bean: ArticlesBean.ArticleList) {
		// A group with a null or empty article list binds nothing, and the !! on the next line
		// depends on this check.
		if (bean.articleList?.size ?: 0 == 0) return
		val head = bean.articleList!![0]
		MallGlideApp.loadOss(mContext, head.picture, holder.getView<ImageView>(R.id.ivGoods))
		holder.setText(com.base.library.R.id.tvTitle, head.title)
		holder.setText(R.id.tvDate, head.createDate)
		// Only the header image takes taps, while child rows react to a tap anywhere on the row.
		holder.getView<ImageView>(R.id.ivGoods).setOnClickListener {
			if (head.isCommodity()) {
				CommodityDetailsUI.start(mContext, head.goodsId)
			}else {
				// The relative url is appended to a fixed host prefix, and the child rows build
				// their links the same way.
				WebUI.start(mContext, head.title, "http://api.mall.example/" + head.url)
			}
		}
		//嵌套子Adapter
		var adapter = holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter as MsgAdapter?
		if (adapter == null) {
			// A holder with no adapter yet is set up once, with a layout manager, nested scrolling
			// turned off and a MsgAdapter over a copy of the list.
			holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
			holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
			adapter = MsgAdapter(mContext, bean.articleList!!.toMutableList())
			holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		}else {
			// A holder that already has a MsgAdapter keeps it and only receives the new group's
			// list.
			adapter.resetNotify(bean.articleList)
		}
	}

	inner class MsgAdapter(mContext: Context, beans: MutableList<ArticlesBean.Article>) : BaseRecyclerAdapter<ArticlesBean.Article>(mContext, beans) {

		/**1条头部+多条子消息*/
		override fun getItemCount(): Int {
			val super_count = super.getItemCount()
			// The header article is left out, so 4 articles give 3 child rows, and an empty list
			// gives 0 rather than -1.
			return if (super_count > 0) super_count - 1 else 0
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
			val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_subscribe_msg_child, parent, false)
			return RecyclerHolder(view)
		}

		override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
			//省略头部
			super.onBindViewHolder(holder, position + 1)
		}

		override fun onBindViewHolder(holder: RecyclerHolder, bean: ArticlesBean.Article) {
			MallGlideApp.loadOss(mContext, bean.picture, holder.getView<ImageView>(R.id.ivGoods))
			holder.setText(com.base.library.R.id.tvTitle, bean.title)

			holder.itemView.setOnClickListener {
				if (bean.isCommodity()) {
					CommodityDetailsUI.start(mContext, bean.goodsId)
				}else {
					WebUI.start(mContext, bean.title, "http://api.mall.example/" + bean.url)
				}
			}
		}

	}

}
