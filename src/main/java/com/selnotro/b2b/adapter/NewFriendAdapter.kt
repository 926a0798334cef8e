/*
 * Lists friend requests with a name, an avatar and a status button. The button is selected only
 * when isOneself and status are both "0". Only a selected button sends an accept request. On
 * success the request is marked accepted in place and the list is redrawn; on failure an error
 * toast is shown.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.ui.BaseUI
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.NewFriendMsgBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig

class NewFriendAdapter(mContext: Context) : BaseRecyclerAdapter<NewFriendMsgBean.NewFriendMsg>(mContext) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val root = LayoutInflater.from(mContext)
            .inflate(R.layout.item_mall_new_friend_msg, parent, false)
        return RecyclerHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: NewFriendMsgBean.NewFriendMsg) {
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickName
        holder.itemView.findViewById<TextView>(R.id.btnAdd).text = bean.statusName
        MallGlideApp.loadOss(mContext, bean.headIcon, holder.itemView.findViewById(R.id.ivAvatar))
        // The selected state also acts as the enabled state, because the click listener below
        // checks it before accepting.
        holder.itemView.findViewById<TextView>(R.id.btnAdd).isSelected = bean.isOneself == "0" && bean.status == "0"
        holder.itemView.findViewById<TextView>(R.id.btnAdd).setOnClickListener {
            if (holder.itemView.findViewById<TextView>(R.id.btnAdd).isSelected) {
                accept(bean)
            }
        }
    }

    /**
     * Sends imId with status 1 through the hosting screen's dialogJsonHttp. mContext must be a
     * BaseUI, or the cast throws a ClassCastException.
     */
    private fun accept(friend: NewFriendMsgBean.NewFriendMsg) {
        val param = HttpConfig.createJsonParams()
        param.addProperty("imId", friend.imId)
        param.addProperty("status", 1)
        (mContext as BaseUI).dialogJsonHttp(true, HttpConfig.messageNewFriendAccept(param), param,
            { isOk, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                // Updating the bean in place sets status to "1", so the next bind deselects the
                // button and later taps do nothing.
                if (isOk && bean != null && bean.httpCheck()) {
                    friend.statusName = mContext.getString(R.string.mall_ui_new_friend_accept)
                    friend.status = "1"
                    notifyDataSetChanged()
                } else {
                    // Both the raw result and the parsed bean are passed on, and the bean may be
                    // null if parsing failed.
                    mContext.showErrorToast(result, bean)
                }
            })

    }
}
