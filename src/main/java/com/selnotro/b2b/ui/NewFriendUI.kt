/*
 * Lists new-friend messages in a pull-to-refresh recycler view that has an empty-state layout.
 * onCreate builds the adapter and attaches it to pullView before calling loadData. That order
 * matters because the request callback writes into the lateinit adapter. A usable response
 * replaces the adapter's contents through resetNotify, while a failed or unparsable one shows an
 * error toast and leaves the list as it was.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.NewFriendAdapter
import com.selnotro.b2b.bean.NewFriendMsgBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_new_friend.*

/**
 * 新朋友
 */
class NewFriendUI : MallFullActionbarUI() {

    private lateinit var adapter: NewFriendAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_new_friend)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_contacts_new_friend)
        titleHelper.showActionBarLine(true)

        adapter = NewFriendAdapter(this)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        // Inflated against pullView so it gets the right layout params, but not attached here;
        // pullView receives it together with the adapter.
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, pullView, false)
        pullView.setAdapter(adapter, emptyView)

        loadData()
    }

    private fun loadData() {
        val obj = HttpConfig.createJsonParams()
        dialogJsonHttp(true, HttpConfig.messageNewFriendList(obj), obj, { isNetData, netData ->
            val bean = JsonUtil.getBean(netData, NewFriendMsgBean::class.java)
            if (isNetData && bean != null && bean.httpCheck()) {
                adapter.resetNotify(bean.data)
            } else {
                showErrorToast(netData, bean)
            }
        })
    }
}
