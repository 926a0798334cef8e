/*
 * Shows a message list whose first two or three rows are fixed system entries (subscribe, mail
 * and, for sellers, notices), followed by recent chat contacts. Every contact position is shifted
 * by headerCount: getItemCount adds it, getItemViewType marks the rows below it, and
 * onBindViewHolder subtracts it before fetching a contact. Fixed rows take their unread counts
 * from the bean given to setMessageUnRead and open SystemMessageUI with their type. Contact rows
 * are split into team and one-to-one binding, and both open the chat screen. Team rows fill a
 * nine-image grid from an asynchronous member query that is guarded by a tag on the view.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.MessageUnReadBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.SystemMessageUI
import com.selnotro.view.NineGridImageView
import com.selnotro.view.NineGridImageViewAdapter

class MessageAdapter(mContext: Context) : BaseRecyclerAdapter<RecentContact>(mContext) {

    /**
     * View type for the fixed header rows. onCreateViewHolder inflates one layout for every type,
     * so the type only tells header positions apart from contact positions.
     */
    private val systemMsg = 1
    var default = 0
        private set
    /**
     * Number of fixed rows placed before the contacts. It is 2 unless setPersonalType receives
     * Seller, which makes it 3.
     */
    var headerCount = 2
        private set
    /**
     * Unread counts for the fixed rows. While this is null, every fixed row shows as having no new
     * messages.
     */
    private var data: MessageUnReadBean.MessageUnRead? = null

    /**
     * Only bit 0 of the tag marks a pinned contact. For example, tag 5 (binary 101) counts as
     * pinned and tag 4 does not.
     */
    fun isTopUp(contact: RecentContact): Boolean {
        return (contact.tag and 1L) == 1L
    }

    fun setMessageUnRead(data: MessageUnReadBean.MessageUnRead?) {
        this.data = data
        // The counts only feed the header rows, but the whole list is rebound.
        notifyDataSetChanged()
    }

    fun setPersonalType(type: PersonalType) {
        headerCount = if (type == PersonalType.Seller) {
            3
        } else {
            2
        }
        // headerCount changes the item count and the position of every contact row, so the list is
        // refreshed after it is set.
        refreshItems()
    }

    override fun getItemCount(): Int {
        // For example, 5 contacts for a seller give 8 rows.
        return super.getItemCount() + headerCount
    }

    override fun getItemViewType(position: Int): Int {
        if (position < headerCount) {
            return systemMsg
        }
        return default
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_mall_message, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        when {
            position == 0 -> {
                onBindDefaultHolder(
                    holder,
                    R.mipmap.mall_message_subscribe,
                    data?.article,
                    MessageType.Subscribe
                )
            }
            position == 1 -> {
                onBindDefaultHolder(holder, R.mipmap.mall_message_email, data?.mail, MessageType.Email)
            }
            // The third fixed row exists only when headerCount is 3. Otherwise position 2 falls
            // through to the first contact.
            position == 2 && headerCount == 3 -> {
                onBindDefaultHolder(holder, R.mipmap.mall_message_notification, data?.notice, MessageType.Notice)
            }
            else -> {
                // With 3 headers, position 3 maps to contact 0. The !! assumes getItem returns a
                // contact for every index inside the count.
                onBindViewHolder(holder, getItem(position - headerCount)!!)
            }
        }
    }

    private fun onBindDefaultHolder(holder: RecyclerHolder, icon: Int, unRead: Int?, type: MessageType) {
        holder.setText(R.id.tvTitle, type.title)
        holder.setImageRes(R.id.ivAvatar, icon)
        holder.setVisibility(R.id.tvTime, View.GONE)
        val tvMsgNumber = holder.getView<TextView>(R.id.tvMsgNumber)
        // Elvis binds tighter than ==, so a null count and a zero count both show the empty text
        // and hide the badge.
        if (unRead ?: 0 == 0) {
            tvMsgNumber.visibility = View.GONE
            holder.setText(R.id.tvContent, R.string.mall_message_empty)
        } else {
            tvMsgNumber.visibility = View.VISIBLE
            // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42".
            tvMsgNumber.text = if ((unRead ?: 0) > 99) {
                "99+"
            } else {
                unRead.toString()
            }
            // The content line reuses the badge text, so it shows the capped form too.
            holder.setText(
                R.id.tvContent,
                mContext.getString(R.string.mall_message_new_number, tvMsgNumber.text.toString())
            )
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, SystemMessageUI::class.java)
            // The row's MessageType is handed to the system message screen under the "TYPE" extra.
            intent.putExtra("TYPE", type)
            mContext.startActivity(intent)
        }
    }

    /**
     * Binds one contact row: the pin label in the swipe menu, the unread badge and the title, then
     * the team or one-to-one details.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, bean: RecentContact) {
        val tvMsgNumber = holder.getView<TextView>(R.id.tvMsgNumber)
        val swipe_right = holder.getView<ViewGroup>(R.id.swipe_right)
        // Depends on the swipe layout's structure: the pin label must be the first child of the
        // first child of swipe_right, or these casts fail.
        val tvTopUp = (swipe_right.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        tvTopUp.setText(if (isTopUp(bean)) R.string.topUpCancel else R.string.topUp)
        // Same capping at 99 as the header rows. A count of zero hides the badge.
        if (bean.unreadCount == 0) {
            tvMsgNumber.visibility = View.GONE
        } else {
            tvMsgNumber.visibility = View.VISIBLE
            tvMsgNumber.text = if (bean.unreadCount > 99) {
                "99+"
            } else {
                bean.unreadCount.toString()
            }
        }
        //name
        holder.setText(R.id.tvTitle, UserInfoHelper.getUserTitleName(bean.contactId, bean.sessionType))
        if (bean.sessionType == SessionTypeEnum.Team) {
            onBindTeamHolder(holder, bean)
        } else {
            onBindP2PHolder(holder, bean)
        }
    }

    /**
     * Loads each path in the team avatar grid through MallGlideApp.loadOss.
     */
    var mAdapter: NineGridImageViewAdapter<String> = object : NineGridImageViewAdapter<String>() {
        override fun onDisplayImage(context: Context, imageView: ImageView, path: String) {
            MallGlideApp.loadOss(mContext, path, imageView)
        }
    }

    /**
     * Text messages show their content, and tips or messages with an attachment use the UIKit
     * default digest. Anything else gets a fixed placeholder.
     */
    private fun descOfMsg(recent: RecentContact): String {
        return when {
            recent.msgType === MsgTypeEnum.text -> {
                recent.content
            }
            recent.msgType === MsgTypeEnum.tip -> {

                NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent)
            }
            recent.attachment != null -> {

                NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent)
            }
            else -> {

                "[未知]"
            }
        }
    }

    private fun loadGroupAvatar(teamId: String, groupAvatar: NineGridImageView<String>) {
        val team = NIMClient.getService<TeamService>(TeamService::class.java)
        // The member query is asynchronous, so the avatars are set after bind returns, unless the
        // row has been bound to another team by then.
        groupAvatar.tag = teamId
        team.queryMemberList(teamId).setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {

            override fun onResult(code: Int, result: List<TeamMember>?, exception: Throwable?) {
                if (groupAvatar.tag != teamId) return
                if (code == ResponseCode.RES_SUCCESS) {
                    val list = ArrayList<String>()
                    result?.forEach {
                        // Stops collecting at nine avatars. return@forEach only skips the current
                        // element, so the remaining members are still iterated but none are added.
                        if (list.size == 9) {
                            return@forEach
                        }
                        val userInfo =
                            NimUIKit.getUserInfoProvider().getUserInfo(it.account)
                        userInfo?.let {
                            // Members without user info or an avatar are left out, so the grid may
                            // show fewer images than there are members.
                            if (it.avatar != null && it.avatar.isNotEmpty()) {
                                list.add(it.avatar)
                            }
                        }
                    }
                    groupAvatar.setImagesData(list)
                } else {
                    // If the query fails, the grid is given null instead of a list.
                    groupAvatar.setImagesData(null)
                }
            }
        })
    }

    /**
     * Holders are recycled, so a team bind hides the single avatar and shows the grid every time,
     * rather than relying on the earlier state.
     */
    private fun onBindTeamHolder(holder: RecyclerHolder, bean: RecentContact) {
        val team = NimUIKit.getTeamProvider().getTeamById(bean.contactId)
        val groupAvatar = holder.getView<NineGridImageView<String>>(R.id.groupAvatar)
        holder.setVisibility(R.id.ivAvatar, View.GONE)
        groupAvatar.visibility = View.VISIBLE
        groupAvatar.setAdapter(mAdapter)
        loadGroupAvatar(bean.contactId, groupAvatar)
        holder.setText(R.id.tvContent, getTeamContent(bean))
        holder.setText(R.id.tvTime, TimeUtil.getTimeShowString(bean.time, true))
        holder.itemView.setOnClickListener {
            NimUIKit.startChatUI(mContext, bean.sessionType, bean.contactId)
        }
    }

    /**
     * Reverses the team row's visibilities, so a holder last used for a team shows the single
     * avatar again.
     */
    private fun onBindP2PHolder(holder: RecyclerHolder, bean: RecentContact) {
        holder.setVisibility(R.id.groupAvatar, View.GONE)
        holder.setVisibility(R.id.ivAvatar, View.VISIBLE)
        val userInfo =
            NimUIKit.getUserInfoProvider().getUserInfo(bean.contactId)
        holder.setText(R.id.tvContent, descOfMsg(bean))
        // If no user info is found, a null path is passed to the loader.
        MallGlideApp.loadOss(mContext, userInfo?.avatar, holder.getView(R.id.ivAvatar))
        holder.setText(R.id.tvTime, TimeUtil.getTimeShowString(bean.time, true))
        holder.itemView.setOnClickListener {
            NimUIKit.startChatUI(mContext, bean.sessionType, bean.contactId)
        }
    }

    /**
     * Prefixes the preview with the sender's team display name, as in "<name>: hello". This only
     * happens when the sender is set, is not the current account and the message is not a
     * notification.
     */
    private fun getTeamContent(recent: RecentContact): String {
        var content = descOfMsg(recent)
        val fromAccount = recent.fromAccount
        if (!TextUtils.isEmpty(fromAccount) && fromAccount != NimUIKit.getAccount() && recent.attachment !is NotificationAttachment) {
            content = TeamHelper.getTeamMemberDisplayName(recent.contactId, fromAccount) + ": " + content
            // For a message that mentions someone, binding has a side effect. If the contact has
            // no unread messages, the mention flag is cleared. Otherwise the content is wrapped
            // with the mention alert text.
            if (TeamMemberAitHelper.hasAitExtension(recent)) {
                if (recent.unreadCount == 0) {
                    TeamMemberAitHelper.clearRecentContactAited(recent)
                } else {
                    content = TeamMemberAitHelper.getAitAlertString(content)
                }
            }
        }
        return content
    }
}
