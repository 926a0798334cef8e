/*
 * Lists the chat teams from the NIM TeamService. onCreate sets up a vertical list and calls
 * loadData, which queries the teams asynchronously and, on success, gives the whole returned list
 * to the adapter in place of the old one. loadData is public and can be called again.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.TeamListAdapter

class TeamListUI : MallFullActionbarUI() {
    private lateinit var adapter: TeamListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_team_list)
        setNightStatus()
        titleHelper.showBack(true, icon = 0)
        titleHelper.showTitle(true, R.string.mall_ui_team_list)
        titleHelper.showActionBarLine(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = TeamListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        loadData()

    }


    /**
     * queryTeamList answers through the callback and does not return the teams directly.
     */
    fun loadData() {
        NIMClient.getService(TeamService::class.java)
                .queryTeamList()
                .setCallback(object : RequestCallback<List<Team>> {
                    override fun onSuccess(param: List<Team>) {
                        // param is the complete team list.
                        adapter.resetNotify(param)
                    }

                    override fun onFailed(code: Int) {
                    }

                    override fun onException(exception: Throwable) {
                    }
                })

    }


}
