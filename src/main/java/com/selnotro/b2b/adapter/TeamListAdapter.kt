/*
 * Shows each team as a row with a nine-grid avatar made from its members' avatars and a label of
 * the name with the member count, and tapping a row opens that team's chat. Binding tags the grid
 * with the team id and starts an asynchronous member query, and the reply only writes into the
 * grid while the tag still matches, so a recycled row does not show another team's faces. The
 * shared mAdapter turns each avatar path in the grid into an image through MallGlideApp.loadOss.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.selnotro.b2b.R
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.view.NineGridImageView
import com.selnotro.view.NineGridImageViewAdapter
import kotlinx.android.synthetic.main.item_mall_team_list.view.*

class TeamListAdapter(context: Context) : BaseRecyclerAdapter<Team>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_team_list, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Team) {
        loadGroupAvatar(bean.id, (holder.getView(R.id.groupAvatar) as NineGridImageView<String>))
        // The count comes from the Team object itself, not from the member query, so a team
        // "Sales" with 12 members reads "Sales(12)" even before its avatars arrive.
        holder.setText(R.id.tvName, bean.name + "(" + bean.memberCount + ")")
        // Every row gets the same adapter instance, which is fine because it keeps no per-row
        // state.
        holder.itemView.groupAvatar.setAdapter(mAdapter)
        holder.itemView.setOnClickListener { NimUIKit.startChatUI(mContext, SessionTypeEnum.Team, bean.id) }
    }

    // Shared by all rows; it only forwards each path and ImageView to the loader, using the
    // adapter's mContext rather than the context passed in.
    var mAdapter: NineGridImageViewAdapter<String> = object : NineGridImageViewAdapter<String>() {

        override fun onDisplayImage(context: Context, imageView: ImageView, path: String) {
            MallGlideApp.loadOss(mContext, path, imageView)
        }
    }

    private fun loadGroupAvatar(teamId: String, groupAvatar: NineGridImageView<String>) {
        // queryMemberList answers asynchronously, so the grid fills after bind returns, unless the
        // row has been bound to another team by then. Code 200 builds the avatar list; any other
        // code clears the grid with null.
        groupAvatar.tag = teamId
        NIMClient.getService(TeamService::class.java).queryMemberList(teamId).setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
            override fun onResult(code: Int, result: List<TeamMember>?, exception: Throwable?) {
                // A reply that arrives after the row was rebound to another team is dropped here.
                if (groupAvatar.tag != teamId) return
                if (code == ResponseCode.RES_SUCCESS) {
                    val list = ArrayList<String>()
                    result?.forEach {
                        val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(it.account)
                        // Members without user info or with a null or empty avatar are skipped, so
                        // a team of 5 with 2 avatars shows 2 images.
                        if (userInfo?.avatar != null && userInfo.avatar.isNotEmpty()) {
                            list.add(userInfo.avatar)
                        }
                    }
                    // If the query succeeds but no member has an avatar, the grid gets an empty
                    // list, while a failed query gives it null.
                    groupAvatar.setImagesData(list);
                } else {
                    groupAvatar.setImagesData(null);
                }
            }
        })
    }

}
