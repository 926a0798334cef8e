/*
 * Lets the user pick contacts in a screen whose mode decides both what is listed and what the
 * Finish button does. start stores the mode, a list of contacts and a team id as extras, and
 * onCreate reads them back. In TeamMemberRemove mode the list shows only the contacts passed in;
 * in every other mode it is fetched from the server. Contacts are ticked either in an indexed list
 * or in a keyword search list whose adapter is built on the main adapter. For Default,
 * TeamMemberAdd and TeamMemberRemove, the ticked imIds are sent to the server; any other mode
 * posts the ticked contacts on EventBus and closes the screen.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.utils.JsonUtil
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.google.gson.JsonArray
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.ContactsAdapter
import com.selnotro.b2b.adapter.ContactsSearchAdapter
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.bean.CreateTeamBean
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.event.ContactsEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_contacts_select.*
import me.yokeyword.indexablerv.IndexableHeaderAdapter
import org.greenrobot.eventbus.EventBus

/**
 * 选择联系人
 */
class ContactsSelectUI : MallFullActionbarUI() {

    companion object {
        /**
         * The extras go under the keys "BEAN", "TYPE" and "ID", which onCreate reads. A caller
         * that passes a requestCode must pass an Activity as context, because context is cast to
         * Activity.
         */
        fun start(context: Context,
                  type: ContactsSelectType? = ContactsSelectType.Default,
                  contacts: ArrayList<ContactsBean.Contacts>? = null,
                  teamId: String? = null,
                  requestCode: Int? = null) {
            val intent = Intent(context, ContactsSelectUI::class.java)
            intent.putExtra("BEAN", contacts)
            intent.putExtra("TYPE", type)
            intent.putExtra("ID", teamId)

            // startActivityForResult returns Unit, which is not null, so the elvis branch runs
            // only when requestCode is null.
            requestCode?.run {
                (context as Activity).startActivityForResult(intent, requestCode)
            } ?: context.startActivity(intent)
        }
    }

    /**
     * Null when start was called without contacts. In TeamMemberRemove mode this list is the whole
     * list shown; otherwise it only marks matching entries in the loaded data.
     */
    private var selectDatas: MutableList<ContactsBean.Contacts>? = null
    private var teamId: String? = null
    private lateinit var type: ContactsSelectType

    private lateinit var contactsAdapter: ContactsAdapter
    private lateinit var searchAdapter: ContactsSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_contacts_select)
        setNightStatus()

        // Falls back to Default when the extra is missing or is not a ContactsSelectType.
        this.type = intent.getSerializableExtra("TYPE") as? ContactsSelectType ?: ContactsSelectType.Default
        this.selectDatas = intent.getSerializableExtra("BEAN") as MutableList<ContactsBean.Contacts>?
        this.teamId = intent.getStringExtra("ID")

        titleHelper.showBack(true, 0)

        titleHelper.showTitle(true, getString(R.string.mall_ui_create_group_title))
        titleHelper.showRightText(true, getString(R.string.finish))

        titleHelper.showActionBarLine(true)

        indexableLayout.setOverlayStyle_MaterialDesign(R.color.c_f81231)
        indexableLayout.setLayoutManager(LinearLayoutManager(this))

        // Only Default mode gets the header row. Tapping it opens TeamListUI.
        if (this.type == ContactsSelectType.Default) {
            addHeaderAdapter()
        }

        contactsAdapter = ContactsAdapter(this, true, this.type)
        searchAdapter = ContactsSearchAdapter(this, contactsAdapter)

        indexableLayout.setAdapter(contactsAdapter)

        searchRecycler.layoutManager = LinearLayoutManager(this)
        searchRecycler.adapter = searchAdapter

        // Any text swaps the indexed list for the search results. Clearing the field swaps them
        // back, so only one list is visible at a time.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    searchAdapter.setKeyword(s.toString())
                    indexableLayout.visibility = View.GONE
                    searchRecycler.visibility = View.VISIBLE
                } else {
                    searchRecycler.visibility = View.GONE
                    indexableLayout.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Remove mode makes no request and lists only the members that were passed in.
        when (this.type) {
            ContactsSelectType.TeamMemberRemove -> contactsAdapter.datas = selectDatas
            else -> loadData()
        }
    }

    /**
     * While a search is typed, the back button first clears it. Only a second press leaves the
     * screen.
     */
    override fun leftClick(v: View) {
        if (isEmpty(etSearch)) {
            super.leftClick(v)
        } else {
            etSearch.setText("")
        }
    }

    /**
     * Each mode runs its own submit action. Any mode not listed here returns the selection through
     * EventBus.
     */
    override fun rightClick(v: View) {
        when (this.type) {
            ContactsSelectType.Default -> createTeam()
            ContactsSelectType.TeamMemberAdd -> teamMemberAdd()
            ContactsSelectType.TeamMemberRemove -> teamMemberRemove()
            else -> select()
        }
    }

    private fun addHeaderAdapter() {
        // The header carries the index label "↑" and one entry, the string mall_in_country, so it
        // shows exactly one row.
        val headerAdapter = object : IndexableHeaderAdapter<String>("↑", null, arrayListOf(getString(R.string.mall_in_country))) {
            override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
                return RecyclerHolder(LayoutInflater.from(this@ContactsSelectUI).inflate(R.layout.header_mall_ui_create_group, parent, false))
            }

            override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: String?) {
                holder.itemView.setOnClickListener {
                    openUI(TeamListUI::class.java)
                }
            }

            override fun getItemViewType(): Int {
                return 0
            }

        }

        indexableLayout.addHeaderAdapter(headerAdapter)
    }

    private fun loadData() {
        val params = HttpConfig.createJsonParams()

        dialogJsonHttp(true,
                HttpConfig.messageContacts(params),
                params,
                callback = { success, json ->
                    val bean = JsonUtil.getBean(json, ContactsBean::class.java)
                    if (success && bean != null && bean.httpCheck()) {
                        // Contacts passed in are disabled when adding members, otherwise preselected
                        if (selectDatas != null && selectDatas!!.isNotEmpty()) {
                            // Passed-in contacts are matched to loaded ones by imId, checking
                            // every pair. Example: passed [imId 7] and loaded [5, 7] mark only
                            // contact 7. It becomes disabled in TeamMemberAdd mode, so existing
                            // members cannot be picked again; in other modes it is preselected.
                            bean.data?.forEach { contactsBean ->
                                selectDatas?.forEach {
                                    if (it.imId == contactsBean.imId) {
                                        if (this.type == ContactsSelectType.TeamMemberAdd) {
                                            contactsBean.isEnable = false
                                        } else {
                                            contactsBean.isSelect = true
                                        }
                                    }
                                }
                            }
                        }
                        // The list is only replaced when the response passes its checks. On
                        // failure the previous list stays and an error toast is shown.
                        contactsAdapter.datas = bean.data
                    } else {
                        showErrorToast(json, bean)
                    }
                })
    }


    private fun createTeam() {
        // The team name joins the nicknames of the ticked contacts in list order, separated by
        // "、".
        var selectTeamName = ""
        val memberJson = JsonArray()
        contactsAdapter.items?.forEach {
            if (it.isSelect) {
                memberJson.add(it.imId)
                // Each name is added with a leading "、". Example: ticking A then B gives "、A、B".
                selectTeamName = "${selectTeamName}、${it.nickName}"
            }
        }

        // With nothing ticked, a toast is shown and no request is sent. Otherwise substring(1)
        // removes the leading separator, turning "、A、B" into "A、B".
        if (memberJson.size() == 0) {
            showToast(this, R.string.mall_ui_create_group_contacts_empty)
            return
        } else {
            selectTeamName = selectTeamName.substring(1)
        }

        val params = HttpConfig.createJsonParams()
        params.addProperty("tname", selectTeamName)
        params.add("members", memberJson)

        dialogJsonHttp(true,
                HttpConfig.messageCreateTeam(params),
                params,
                callback = { success, json ->
                    val bean = JsonUtil.getBean(json, CreateTeamBean::class.java)
                    if (success && bean != null && bean.httpCheck() && bean.data != null) {

                        // Opens a team chat with the tid returned by the server, then closes this
                        // picker so going back skips it.
                        NimUIKit.startChatUI(this@ContactsSelectUI, SessionTypeEnum.Team, bean.data!!.tid)
                        finish()
                    } else {
                        showErrorToast(json, bean)
                    }
                })
    }

    private fun teamMemberAdd() {
        val memberJson = JsonArray()

        contactsAdapter.items?.forEach {
            if (it.isSelect) {
                memberJson.add(it.imId)
            }
        }

        if (memberJson.size() == 0) {
            showToast(this, R.string.mall_ui_create_group_contacts_empty)
            return
        }

        // Without a team id the request is silently skipped, unlike the empty-selection case,
        // which shows a toast.
        if (this.teamId == null) return

        val params = HttpConfig.createJsonParams()
        params.addProperty("tid", teamId)
        params.add("members", memberJson)

        dialogJsonHttp(true,
                HttpConfig.messageTeamMemberAdd(params),
                params,
                callback = { success, json ->
                    val bean = JsonUtil.getBean(json, BaseBean::class.java)
                    if (success && bean != null && bean.httpCheck()) {
                        // RESULT_OK reaches the caller only if it opened this screen through start
                        // with a requestCode.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showErrorToast(json, bean)
                    }
                })
    }

    /**
     * Works like teamMemberAdd but calls the remove endpoint. The items here are the passed-in
     * members, ticked for removal.
     */
    private fun teamMemberRemove() {
        val memberJson = JsonArray()

        contactsAdapter.items?.forEach {
            if (it.isSelect) {
                memberJson.add(it.imId)
            }
        }

        if (memberJson.size() == 0) {
            showToast(this, R.string.mall_ui_create_group_contacts_empty)
            return
        }

        // As in teamMemberAdd, a missing team id ends the action without any message.
        if (this.teamId == null) return

        val params = HttpConfig.createJsonParams()
        params.addProperty("tid", teamId)
        params.add("members", memberJson)

        dialogJsonHttp(true,
                HttpConfig.messageTeamMemberRemove(params),
                params,
                callback = { success, json ->
                    val bean = JsonUtil.getBean(json, BaseBean::class.java)
                    if (success && bean != null && bean.httpCheck()) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        showErrorToast(json, bean)
                    }
                })
    }

    private fun select() {
        // Collects the ticked contact objects themselves, not just their imIds, so receivers get
        // every field.
        val list = ArrayList<ContactsBean.Contacts>()

        contactsAdapter.items?.forEach {
            if (it.isSelect) {
                list.add(it)
            }
        }

        if (list.size == 0) {
            showToast(this, R.string.mall_ui_create_group_contacts_empty)
            return
        }

        // The event carries the current mode, so subscribers can tell which picker sent the
        // selection. The screen closes right after posting, without setting a result.
        EventBus.getDefault().post(ContactsEvent(this.type, list))

        finish()
    }

}
