/*
 * Shows the members of a chat team, given its id in "ID", and lets the user add or remove members,
 * rename the team or quit it. requestTeamInfo finds the Team in the team provider's cache or
 * fetches it, then requestTeamMember stores it in team, sets the title and queries the members.
 * The adapter's clicks start ContactsSelectUI or TeamNameEditUI with requestCode; when one returns
 * RESULT_OK, onActivityResult loads the team and its members again. team stays null until the
 * first load succeeds, and the click handlers read it with !!, so they depend on that load.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.base.library.bean.BaseBean
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.TeamDetailsAdapter
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.http.HttpConfig

class TeamDetailsUI : MallFullActionbarUI() {

    private lateinit var adapter: TeamDetailsAdapter
    var team: Team? = null
    /**
     * Every child screen is started with this single code, so onActivityResult reloads the team no
     * matter which child answered.
     */
    val requestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_team_details)
        setNightStatus()
        titleHelper.showBack(true, icon = 0)
        titleHelper.showActionBarLine(true)
        val imId = intent.getStringExtra("ID")
        if (imId.isEmpty()) return
        // The list stays hidden until the member query succeeds.
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE

        val gridLayoutManager = GridLayoutManager(this, 6)
        // The last item spans the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 6 spans and 10 items, positions 0-8 take one cell each (rows of 6 and 3);
                // position 9 needs all 6 spans, so it wraps onto a row of its own. adapter is read
                // only at layout time, after it has been assigned below.
                return if (position == adapter.itemCount - 1) gridLayoutManager.spanCount else 1
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        // clickListener is a property initializer, so it already exists when onCreate runs, even
        // though it is declared further down.
        adapter = TeamDetailsAdapter(this, clickListener)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requestTeamInfo(imId)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK) {
            // The team is looked up again by id, so the title and member list show what the child
            // screen changed.
            requestTeamInfo(team!!.id)
        }


        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun requestTeamMember(team: Team) {
        this.team = team
        // memberCount fills the title at first; the callback below replaces it with the size of
        // the list that was returned.
        titleHelper.showTitle(true, team.name + "(" + team.memberCount + ")")
        NIMClient.getService(TeamService::class.java)
                .queryMemberList(team.id)
                .setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
                    override fun onResult(code: Int, result: List<TeamMember>?, exception: Throwable?) {
                        // Anything but RES_SUCCESS keeps the list hidden.
                        if (code == ResponseCode.RES_SUCCESS) {
                            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                            titleHelper.showTitle(true, team.name + "(" + result?.size + ")")
                            adapter.resetNotify(result)
                        } else {
                            showToast(R.string.service_error)
                        }

                    }
                })
    }

    private fun requestTeamInfo(id: String) {
        // The cached team is used when the provider has one; only a cache miss goes to
        // fetchTeamById.
        val team = NimUIKit.getTeamProvider().getTeamById(id)
        if (team != null) {
            requestTeamMember(team)
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(id, object : SimpleCallback<Team> {
                override fun onResult(success: Boolean, result: Team?, code: Int) {
                    // The member query goes ahead only on success with a non-null team; any other
                    // outcome shows service_error.
                    if (success && result != null) {
                        requestTeamMember(result)
                    } else {
                        showToast(R.string.service_error)
                    }
                }
            })
        }
    }

    private val clickListener = object : TeamDetailsAdapter.Clicks {
        override fun memberAdd() {
            // The current members, the team id and requestCode are passed, so a successful
            // selection comes back through onActivityResult.
            ContactsSelectUI.start(this@TeamDetailsUI, ContactsSelectType.TeamMemberAdd, adapter.getTeamMembers(false), team!!.id, requestCode)
        }

        override fun teamNameSet() {
            val intent = Intent(this@TeamDetailsUI, TeamNameEditUI::class.java)
            intent.putExtra("ID", team!!.id)
            intent.putExtra("TITLE", team!!.name)
            // TeamNameEditUI sets RESULT_OK after a successful rename, which sets off the reload.
            startActivityForResult(intent, requestCode)
        }

        override fun getTeamName() = team!!.name

        override fun memberRemove() {
            ContactsSelectUI.start(this@TeamDetailsUI, ContactsSelectType.TeamMemberRemove, adapter.getTeamMembers(true), team!!.id, requestCode)
        }

        override fun quitTeam() {

            HttpConfig.createJsonParams().run {
                addProperty("tid", team!!.id)
                // On success the server's message is shown and the screen closes without setting a
                // result.
                dialogJsonHttp(true, HttpConfig.messageQuitTeam(this), this, { isSucceed, json ->
                    val bean = JsonUtil.getBean(json, BaseBean::class.java)
                    if (isSucceed && bean != null && bean.httpCheck()) {
                        showToast(bean.getMessage())
                        finish()
                    } else {
                        showErrorToast(json, bean)
                    }
                })
            }
        }
    }


}
