/*
 * Shows a paged list of email notices for one sender and source, fetched ten at a time through the
 * pull-to-refresh view, and lets the user mark every unread one as read. onCreate reads the id and
 * type from the intent, builds the adapter and starts the first load. loadData then either
 * replaces or extends the adapter's list. The screen is registered with EventBus from onCreate
 * until onDestroy, so read or delete events posted elsewhere update the matching row. rightClick
 * posts a read event once the server confirms.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.base.library.bean.BaseBean
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonArray
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.PersonalEmailNoticeAdapter
import com.selnotro.b2b.bean.EmailNoticeBean
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.enum_.SystemMessageEnum
import com.selnotro.b2b.event.SystemMessageEvent
import com.selnotro.b2b.http.HttpConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 邮件列表
 */
class PersonalEmailNoticeUI : MallFullActionbarUI() {
    private lateinit var id: String
    private lateinit var type: MessageType
    private lateinit var adapter: PersonalEmailNoticeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_system_message)
        setNightStatus()

        // A missing ID extra becomes an empty sendId in loadData instead of failing here.
        id = intent.getStringExtra("ID") ?: ""
        // The TYPE extra must be a MessageType; if it is absent, the cast throws and the screen
        // cannot open.
        type = intent.getSerializableExtra("TYPE") as MessageType
        val title = intent.getStringExtra("TITLE")

        titleHelper.apply {
            showBack(true, 0)
            showTitle(true, title)
            showRightText(true, R.string.mall_email_all_read)
            showActionBarLine(true)
        }

        findViewById<PullRecyclerView>(R.id.pullView).apply {
            swipeRecyclerView.layoutManager = LinearLayoutManager(this@PersonalEmailNoticeUI)
            this@PersonalEmailNoticeUI.adapter = PersonalEmailNoticeAdapter(this@PersonalEmailNoticeUI, title, type)
            val emptyView = LayoutInflater.from(this@PersonalEmailNoticeUI).inflate(R.layout.layout_empty, this, false)
            setAdapter(this@PersonalEmailNoticeUI.adapter, emptyView)
            setPullListener(object : PullRecyclerView.PullListener {
                override fun onLoadData(isFirstPage: Boolean, currentPage: Int) {
                    loadData(isFirstPage, currentPage)
                }
            })
            // This starts the first-page load, which reaches loadData through the PullListener set
            // above.
            pullRefreshing(true)
        }

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun emailEvent(event: SystemMessageEvent) {
        // Events without an email id are ignored, including the one rightClick posts after a bulk
        // read, which has already updated every row itself.
        val emailId = event.emailId ?: return
        for (item in adapter.datas!!) {
            if (item.id != emailId) continue
            if (event.enum === SystemMessageEnum.EmailRead) {
                item.isRead = "1"
            } else if (event.enum === SystemMessageEnum.EmailDelete) {
                // Removing from the list inside the loop is safe here only because break follows
                // at once, so iteration never resumes over the changed list.
                adapter.datas!!.remove(item)
            }
            // Ids are treated as unique, so only the first matching row is changed.
            break
        }
        adapter.notifyDataSetChanged()
    }

    override fun rightClick(view: View) {
        // When no row is unread, no request is sent at all.
        if (!adapter.hasUnRead()) return
        val params = HttpConfig.createJsonParams()
        val array = JsonArray()
        for (item in adapter.datas!!) {
            // Only unread ids are collected; for rows with isRead "0", "1", "0", two ids are sent.
            if (item.isRead != "1") {
                array.add(item.id)
            }
        }
        params.add("idList", array)
        dialogJsonHttp(true, HttpConfig.messageRead(params), params, { success, json ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (!success || bean?.httpCheck() != true) return@dialogJsonHttp
            // On success, every loaded row is marked read to match what the server was asked to
            // do.
            for (item in adapter.datas!!) {
                item.isRead = "1"
            }
            adapter.notifyDataSetChanged()
            EventBus.getDefault().post(SystemMessageEvent(SystemMessageEnum.EmailRead, null))
        })
    }

    private fun loadData(isFirstPage: Boolean, currentPage: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("sendId", id)
        params.addProperty("source", type.type)
        params.addProperty("page", currentPage)
        params.addProperty("pageSize", 10)
        jsonHttp(HttpConfig.messageSystemSingleList(params), params, { success, json ->
            val bean = JsonUtil.getBean(json, EmailNoticeBean::class.java)
            // A failed call, a failed check or a missing data body ends the pull view's loading
            // state for that page and shows an error toast.
            if (!success || bean?.httpCheck() != true || bean.data == null) {
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isFirstPage)
                showErrorToast(json, bean)
                return@jsonHttp
            }
            // The first page replaces the list, as on a refresh, while later pages are appended.
            if (isFirstPage) {
                adapter.resetNotify(bean.data.items)
            } else {
                adapter.addNotify(bean.data.items)
            }
            // hasNext, given the current page, tells the pull view whether more pages may be
            // loaded.
            findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isFirstPage, bean.data.hasNext(currentPage))
        })
    }
}
