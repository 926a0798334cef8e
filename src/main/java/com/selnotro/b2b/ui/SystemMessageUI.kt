/*
 * Shows the system messages of one MessageType, which the caller passes in the intent extra
 * "TYPE". onCreate reads the type first, because the title, the adapter, the EventBus registration
 * and the request all depend on it. loadData asks the server for the list of that type and gives
 * the result to the adapter. For e-mail messages only, the screen subscribes to SystemMessageEvent
 * and reloads on each one, and its right action opens EditEmailUI.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.SystemMessageAdapter
import com.selnotro.b2b.bean.SystemMessageBean
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.event.SystemMessageEvent
import com.selnotro.b2b.http.HttpConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SystemMessageUI : MallFullActionbarUI() {

    private lateinit var adapter: SystemMessageAdapter
    private lateinit var type: MessageType


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_system_message)
        setNightStatus()
        // A MessageType must be stored under "TYPE"; if the extra is missing or of another type,
        // the cast throws.
        type = intent.getSerializableExtra("TYPE") as MessageType

        titleHelper.showBack(true, icon = 0)
        titleHelper.showTitle(true, type.title)
        if (type == MessageType.Email) titleHelper.showRightImage(true, R.mipmap.mall_email_edit)
        titleHelper.showActionBarLine(true)

        // The layout manager goes on the inner swipeRecyclerView.
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = LinearLayoutManager(this)

        adapter = SystemMessageAdapter(this, type)
        // layout_empty is inflated against pullView with attachToRoot false, so it gets that
        // parent's layout params without being added to it.
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, LayoutInflater.from(this).inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false))


        // Only the e-mail list reacts to edits made elsewhere
        if (type == MessageType.Email) EventBus.getDefault().register(this)

        loadData()
    }

    override fun onDestroy() {
        // The condition matches the one used for register in onCreate, and type never changes
        // after onCreate.
        if (type == MessageType.Email) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs once for each SystemMessageEvent posted while registered, on the posting thread by
     * default, and reloads the whole list.
     */
    @Subscribe
    fun emailEvent(event: SystemMessageEvent) {
        loadData()
    }

    override fun rightClick(v: View) {
        openUI(EditEmailUI::class.java)
    }

    /**
     * Sends source = type.type to messageSystemList; a good reply replaces the adapter's data, and
     * anything else gives an error toast.
     */
    private fun loadData() {

        HttpConfig.createJsonParams().run {
            addProperty("source", type.type)

            dialogJsonHttp(true, HttpConfig.messageSystemList(this), this, { isSucceed, json ->
                val bean = JsonUtil.getBean(json, SystemMessageBean::class.java)
                // The list is used only if the request succeeded, the JSON parsed to a bean, and
                // that bean passed httpCheck.
                if (isSucceed && bean != null && bean.httpCheck()) {
                    adapter.resetNotify(bean.data)
                } else {
                    showErrorToast(json, bean)
                }
            })

        }
    }

}
