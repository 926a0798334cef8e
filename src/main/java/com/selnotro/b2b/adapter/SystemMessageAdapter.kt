/*
 * Lists message categories, each with an avatar, a name, the latest title, a date and an unread
 * badge. A tap opens a screen chosen by the adapter's type and passes the extras ID, TITLE and
 * TYPE. For the Subscribe type it first marks the category read: it sends a request through the
 * host BaseUI, and on success it zeroes the count, redraws the list and posts a SubscribeRead
 * event.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.SystemMessageBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.enum_.SystemMessageEnum
import com.selnotro.b2b.event.SystemMessageEvent
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.PersonalEmailNoticeUI
import com.selnotro.b2b.ui.SubscribeArticleListUI

import org.greenrobot.eventbus.EventBus

class SystemMessageAdapter(mContext: Context, val type: MessageType) : BaseRecyclerAdapter<SystemMessageBean.SystemMessage>(mContext) {

	/**创建RecyclerHolder*/
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
		val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_message, parent, false)
		return RecyclerHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerHolder, bean: SystemMessageBean.SystemMessage) {
		MallGlideApp.loadOss(mContext, bean.headIcon, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
		holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.name
		holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.title
		holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createDate
		// The badge shows only when the count is positive. Otherwise it is set to GONE so that a
		// recycled row does not keep an older count.
		if (bean.num > 0) {
			holder.itemView.findViewById<TextView>(R.id.tvUnRead).visibility = View.VISIBLE
			holder.itemView.findViewById<TextView>(R.id.tvUnRead).text = bean.num.toString()
		}else {
			holder.itemView.findViewById<TextView>(R.id.tvUnRead).visibility = View.GONE
		}
		//item点击
		holder.itemView.setOnClickListener { _ ->
			var intent: Intent? = null
			when (type) {
				MessageType.Subscribe -> {
					//设置已读
					subscribeRead(bean)
					intent = Intent(mContext, SubscribeArticleListUI::class.java)
				}
				MessageType.Email -> {
					intent = Intent(mContext, PersonalEmailNoticeUI::class.java)
				}
				else -> {}
			}
			// For any type other than Subscribe or Email the intent stays null, so the tap does
			// nothing.
			intent?.run {
				putExtra("ID", bean.sendId)
				putExtra("TITLE", bean.name)
				// Inside run, this is the Intent, so the qualified this is needed to pass the
				// adapter's own type.
				putExtra("TYPE", this@SystemMessageAdapter.type)
				mContext.startActivity(this)
			}
		}
	}

	/**
	 * 接口:设置订阅已读
	 * 说明:订阅消息需设置
	 * @param message 订阅的消息
	 */
	private fun subscribeRead(message: SystemMessageBean.SystemMessage) {
		// A category with no unread messages sends no request.
		if (message.num == 0) return
		//jsonParams
		val jsonParams = HttpConfig.createJsonParams()
		jsonParams.addProperty("sendId", message.sendId)
		(mContext as BaseUI).jsonHttp(HttpConfig.messageSubscribeRead(jsonParams), jsonParams, callback@{ isOk, json ->
			val bean = JsonUtil.getBean(json, BaseBean::class.java) ?: return@callback
			// If the body cannot be parsed, the call fails or httpCheck fails, the count stays as
			// it was and no event is sent.
			if (!isOk || !bean.httpCheck()) return@callback
			//刷新界面
			message.num = 0
			// The count is changed on the bean held in the list, and a full refresh then hides
			// that row's badge.
			notifyDataSetChanged()
			//发送消息
			EventBus.getDefault().post(SystemMessageEvent(SystemMessageEnum.SubscribeRead))
		})
	}

}
