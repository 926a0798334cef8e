/*
 * Shows a team's members, followed by an add cell, a remove cell and a footer with the team name,
 * a rename button and a quit button. The extra cells are found by counting back from the end of
 * the list. Every team action is passed to the Clicks callback. getTeamMembers turns the member
 * list into Contacts, taking names and avatars from the NIM user info provider.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.team.model.TeamMember
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.UserDetailsUI

class TeamDetailsAdapter(context: Context, private val clicks: Clicks) : BaseRecyclerAdapter<TeamMember>(context) {

	/**成员后加添加、删除2项+1个footer*/
	override fun getItemCount(): Int {
		// With 5 members this gives 8 items: members at positions 0 to 4, add at 5, remove at 6
		// and the footer at 7.
		return super.getItemCount() + 3
	}

	/**footer单独*/
	override fun getItemViewType(position: Int): Int {
		return when(position) {
			// Only the last position uses the footer type, so the add and remove cells use the
			// member layout.
			itemCount - 1 -> 1// R.layout.footer_mall_team_details
			else -> 0// R.layout.item_mall_team_member
		}
	}

	/**创建RecyclerHolder*/
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
		val item: RecyclerHolder
		when (viewType) {
			1 -> {
				val view = LayoutInflater.from(mContext).inflate(R.layout.footer_mall_team_details, parent, false)
				item = RecyclerHolder(view)
			}
			else -> {
				val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_team_member, parent, false)
				item = RecyclerHolder(view)
			}
		}
		return item
	}

	/**
	 * The host provides the team name shown in the footer and handles rename, add, remove and
	 * quit, and the adapter only forwards the taps.
	 */
	interface Clicks {
		/**群名称*/fun getTeamName():String?
		fun teamNameSet()
		fun memberAdd()
		fun memberRemove()
		fun quitTeam()
	}

	/**解析团队成员*/
	fun getTeamMembers(removeMe: Boolean): ArrayList<ContactsBean.Contacts>? {
		// No data returns null, not an empty list.
		if (datas?.size ?: 0 == 0) return null
		val members = arrayListOf<ContactsBean.Contacts>()
		datas!!.forEach { member ->
			if (removeMe && member.account == MyApplication.getLoginData()?.imId) return@forEach
			val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(member.account)
			val contacts = ContactsBean.Contacts().apply {
				// The account fills both imId and account. Name and avatar stay null when the
				// provider has no info for it.
				this.imId = member.account
				this.account = member.account
				this.nickName = userInfo?.name
				this.headIcon = userInfo?.avatar
			}
			members.add(contacts)
		}
		return members
	}

	override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
		when (getItemViewType(position)) {
			1 -> {
				holder.setText(R.id.tvTeamName, clicks.getTeamName())
				holder.setOnClickListener(R.id.btnTeamName) { clicks.teamNameSet() }
				holder.setOnClickListener(R.id.btnQuit) { clicks.quitTeam() }
			}
			else -> {
				when {
					// With 5 members itemCount is 8, so position 5 is the add cell. These checks
					// only run for type 0, because the footer already took the last position.
					position == itemCount-3 -> {
						holder.getView<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.mall_border_add)
						holder.setVisibility(R.id.tvName, View.INVISIBLE)
						holder.itemView.setOnClickListener { clicks.memberAdd() }
					}
					position == itemCount-2 -> {
						holder.getView<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.mall_border_prune)
						holder.setVisibility(R.id.tvName, View.INVISIBLE)
						holder.itemView.setOnClickListener { clicks.memberRemove() }
					}
					else -> super.onBindViewHolder(holder, position)
				}
			}
		}
	}

	/**子项数据与界面显示*/
	override fun onBindViewHolder(holder: RecyclerHolder, bean: TeamMember) {
		//获取accid对应的用户信息
		val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(bean.account)
		// The avatar and name come from NIM user info for the account, not from TeamMember.
		MallGlideApp.loadOss(mContext, userInfo?.avatar, holder.getView<ImageView>(R.id.ivAvatar))
		// The add and remove cells hide the name, and their holders come back as member cells.
		holder.setVisibility(R.id.tvName, View.VISIBLE)
		holder.getView<TextView>(R.id.tvName).text = userInfo?.name
		// Setting the listener again replaces the add or remove action a reused holder may still
		// have.
		holder.itemView.setOnClickListener { UserDetailsUI.start(mContext, bean.account) }
	}

}
