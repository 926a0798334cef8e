/*
 * Hosts a chat screen for a one-to-one or a team session, chosen by the "type" extra, and builds
 * the message fragment that the base activity shows in its container. onCreate reads the type
 * before anything else, styles the status bar and title bar, then fills the title and registers
 * observers that match the type. onDestroy unregisters the same observers. Every observer leads
 * back to requestBuddyInfo or updateTeamInfo, which rewrite the title text, or to refreshing the
 * team fragment's message list. Image, video and audio actions in the fragment run only after a
 * runtime permission request grants access.
 */
package com.netease.im.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.base.library.AppManager
import com.base.library.config.DefaultTitleHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nim.uikit.business.session.actions.PickImageAction
import com.netease.nim.uikit.business.session.actions.VideoAction
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment
import com.netease.nim.uikit.business.session.module.input.InputPanel
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.extend.ActionPermissionRequest
import com.netease.nim.uikit.permission.PermissionHandler
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.TeamDetailsUI
import com.selnotro.b2b.ui.UserDetailsUI

class ChatUI : BaseMessageActivity() {

    /**
     * Set true in onResume and false in onStop.
     */
    private var isResume: Boolean = false
    /**
     * Filled in fragment() from the "account" extra. rightClick passes it to the details screens,
     * so it must be set before the right title image is tapped.
     */
    private lateinit var account: String
    private lateinit var titleHelper: DefaultTitleHelper
    private lateinit var titleText: TextView
    /**
     * Holds the last team given to updateTeamInfo. It stays null until team info arrives, and
     * onUpdateTeams ignores updates while it is null.
     */
    private var team: Team? = null
    /**
     * Non-null only in team sessions. The contact observer checks it to tell team sessions from
     * others.
     */
    private var teamFragment: TeamMessageFragment? = null
    private lateinit var type: SessionTypeEnum

    /**
     * Reads "account" from the intent extras and adds the parsed type to the same bundle, which
     * becomes the fragment's arguments. Team sessions get a TeamMessageFragment that is also kept
     * in teamFragment; every other type gets a plain MessageFragment. The extras must be present,
     * or args!! throws.
     */
    override fun fragment(): MessageFragment {
        val args = intent.extras
        account = args!!.getString("account")
        args.putSerializable("type", type)

        var fragment: MessageFragment? = null

        if (type == SessionTypeEnum.Team) {
            teamFragment = TeamMessageFragment()
            fragment = teamFragment
        } else {
            fragment = MessageFragment()
        }

        // Routes the fragment's image, video and audio clicks through the permission checks in
        // permissionRequest.
        fragment!!.setPermissionRequest(permissionRequest)
        fragment!!.setArguments(args)
        fragment!!.setContainerId(R.id.message_fragment_container)

        return fragment
    }

    override fun getContentViewId(): Int {
        return R.layout.ui_chat
    }

    override fun initToolBar() {
        titleText = findViewById(R.id.titleText) as TextView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the lateinit type is assigned before any base-class code
        // runs. fragment() reads type and would throw if it were still unset.
        type = intent.getSerializableExtra("type") as SessionTypeEnum
        super.onCreate(savedInstanceState)
        // From API 23 on, the light-status-bar flag gives dark icons that stay visible on the
        // white bar colour set below. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
        // statusBarColor to take effect. Assigning systemUiVisibility replaces any flags that were
        // set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.white)
        }
        val view = findViewById(R.id.defaultActionBar) as View
        titleHelper = DefaultTitleHelper(view, titleClick)
        titleHelper.setLightMode(false)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "")
        titleHelper.showActionBarLine(true)
        // One-to-one sessions show the contact-details icon, fill the title at once and watch
        // user-info changes. Team sessions show the group icon, watch team and member changes,
        // then load the team for the title.
        if (type == SessionTypeEnum.P2P) {
            titleHelper.showRightImage(true, R.mipmap.im_contact_details)
            requestBuddyInfo()
            NimUIKit.getUserInfoObservable().registerObserver(infoObserver, true)
        } else if (type == SessionTypeEnum.Team) {
            titleHelper.showRightImage(true, R.mipmap.im_group_details)
            NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true)
            NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, true)
            requestTeamInfo()
        }
        // The contact observer is registered for every session type, unlike the type-specific
        // observers above.
        registerContactsChangeObservers(true)
    }

    /**
     * Undoes each registration made in onCreate, using the same type check with false.
     */
    override fun onDestroy() {
        super.onDestroy()
        registerContactsChangeObservers(false)
        if (type == SessionTypeEnum.P2P) {
            NimUIKit.getUserInfoObservable().registerObserver(infoObserver, false)
        } else if (type == SessionTypeEnum.Team) {
            NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false)
            NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, false)
        }
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }


    private val titleClick = object : DefaultTitleHelper.TitleClickListener {
        override fun titleClick(v: View) {
            super.titleClick(v)
        }

        override fun leftClick(v: View) {
            onBackPressed()
        }

        // A one-to-one session opens user details for account. A team session opens team details
        // with account under the "ID" key. Any other type does nothing, because the when has no
        // else branch.
        override fun rightClick(v: View) {
            when (type) {
                SessionTypeEnum.P2P -> UserDetailsUI.start(this@ChatUI, account)
                SessionTypeEnum.Team -> {
                    val intent = Intent(this@ChatUI, TeamDetailsUI::class.java)
                    intent.putExtra("ID", account)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * All four callbacks do the same thing: a team session refreshes its message list, and any
     * other session re-reads the contact's title name.
     */
    private val friendDataChangedObserver = object : ContactChangedObserver {
        override fun onAddedOrUpdatedFriends(accounts: List<String>) {
            if (teamFragment != null) {
                teamFragment!!.refreshMessageList()
            } else {
                requestBuddyInfo()
            }
        }

        override fun onDeletedFriends(accounts: List<String>) {
            if (teamFragment != null) {
                teamFragment!!.refreshMessageList()
            } else {
                requestBuddyInfo()
            }
        }


        override fun onAddUserToBlackList(accounts: List<String>) {
            if (teamFragment != null) {
                teamFragment!!.refreshMessageList()
            } else {
                requestBuddyInfo()
            }
        }

        override fun onRemoveUserFromBlackList(accounts: List<String>) {
            if (teamFragment != null) {
                teamFragment!!.refreshMessageList()
            } else {
                requestBuddyInfo()
            }
        }
    }

    private val infoObserver = object : UserInfoObserver {
        // Reacts only when the changed accounts include this session's id.
        override fun onUserInfoChanged(accounts: MutableList<String>) {
            if (accounts.contains(sessionId)) {
                requestBuddyInfo()
            }
        }
    }

    private val teamDataChangedObserver = object : TeamDataChangedObserver {
        // Applies only the first team whose id matches the current team; the loop stops there.
        override fun onUpdateTeams(teams: List<Team>) {
            if (team == null) {
                return
            }
            for (t in teams) {
                if (t.id == team!!.id) {
                    updateTeamInfo(t)
                    break
                }
            }
        }

        // If the removed team has the current team's id, its data is passed to updateTeamInfo, so
        // the title shows what the removed team reports.
        override fun onRemoveTeam(removedTeam: Team?) {
            if (removedTeam == null) {
                return
            }
            if (removedTeam.id == team?.id) {
                updateTeamInfo(removedTeam)
            }
        }
    }

    private val teamMemberDataChangedObserver = object : TeamMemberDataChangedObserver {
        override fun onUpdateTeamMember(members: List<TeamMember>) {
            if (teamFragment != null) {
                teamFragment!!.refreshMessageList()
            }
        }

        override fun onRemoveTeamMember(members: List<TeamMember>) {
        }
    }

    /**
     * Registers the observer with true and unregisters it with false.
     */
    private fun registerContactsChangeObservers(register: Boolean) {
        NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, register)
    }

    /**
     * Reads the display name from UserInfoHelper and sets the title right away, with no callback.
     */
    private fun requestBuddyInfo() {
        titleText.text = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
    }

    /**
     * Tries the provider's cached team first. Only when that returns null does it fetch
     * asynchronously, and a failed or empty result goes to onRequestTeamInfoFailed.
     */
    private fun requestTeamInfo() {
        val t = NimUIKit.getTeamProvider().getTeamById(sessionId)
        if (t != null) {
            updateTeamInfo(t)
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(sessionId, object : SimpleCallback<Team> {
                override fun onResult(success: Boolean, team: Team?, code: Int) {
                    if (success && team != null) {
                        updateTeamInfo(team)
                    } else {
                        onRequestTeamInfoFailed()
                    }
                }
            })
        }
    }

    /**
     * Assumes a team session, since teamFragment!! throws when teamFragment is null. For a team
     * named "Sales" with 12 members, the title becomes "Sales( 12人)".
     */
    private fun updateTeamInfo(t: Team?) {
        if (t == null) return
        this.team = t
        teamFragment!!.setTeam(t)
        val title = "${t.name}( ${t.memberCount}人)"
        titleText.text = title
    }

    private fun onRequestTeamInfoFailed() {

    }

    companion object {
        /**
         * Finishes every ChatUI listed in AppManager.activitys before launching the new one. The
         * extra keys written here are the ones onCreate and fragment() read back.
         */
        fun start(context: Context, contactId: String?, type: SessionTypeEnum, custom: SessionCustomization?) {
            for (act in AppManager.activitys) {
                if (act is ChatUI){
                    act.finish()
                }
            }
            val intent = Intent(context, ChatUI::class.java)
            intent.putExtra("account", contactId)
            intent.putExtra("customization", custom)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Each action asks for its permission set and runs the original click only in onGranted. Image
     * needs camera, storage and phone state; video adds record-audio; audio needs record-audio and
     * storage.
     */
    private val permissionRequest = object : ActionPermissionRequest {
        override fun imageActionClick(pickImageAction: PickImageAction) {
            requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), object : PermissionHandler() {
                override fun onGranted() {
                    pickImageAction.onClick()
                }
            })
        }

        override fun videoActionClick(videoAction: VideoAction) {
            requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), object : PermissionHandler() {
                override fun onGranted() {
                    videoAction.onClick()
                }
            })
        }

        override fun audioClick(inputPanel: InputPanel) {
            requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionHandler() {
                override fun onGranted() {
                    inputPanel.onAudioPermissionGranted()
                }
            })
        }
    }

}
