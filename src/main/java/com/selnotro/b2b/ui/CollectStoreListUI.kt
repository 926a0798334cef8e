/*
 * Shows the user's collected stores in a single-column list, loaded from the server one page at a
 * time with a page size of 10. onCreate sets up the pull view, then loadData builds the request,
 * replaces the list on refresh or appends on load-more, and reports the outcome back to pullView.
 * The same tvMessage serves as both the empty text and the error text.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.base.library.getErrorMsg
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CollectStoreAdapter
import com.selnotro.b2b.bean.CollectDataBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_collect_store_list.*

/**
 * 我的收藏-店铺列表
 */
class CollectStoreListUI : MallFullActionbarUI() {
    private lateinit var tvMessage: TextView
    private lateinit var adapter: CollectStoreAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_collect_store_list)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_collect_store_title)
        titleHelper.showActionBarLine(true)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)

        // The view is inflated without being attached and then handed to setAdapter as the empty
        // view.
        val empty = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        tvMessage = empty.findViewById(R.id.tvMessage)
        tvMessage.setText(R.string.mall_ui_collect_store_empty)
        adapter = CollectStoreAdapter(this)
        pullView.setAdapter(adapter, empty)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadData(isRefresh, page)
            }
        })
        pullView.pullRefreshing(true)
    }

    // When called without a page, it loads page 1.
    private fun loadData(isRefresh: Boolean, page: Int = 1) {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("page", page)
        jsonObject.addProperty("pageSize", 10)
        this@CollectStoreListUI.jsonHttp(HttpConfig.myCollectStore(jsonObject), jsonObject, { success, json ->
            val bean = JsonUtil.getBean(json, CollectDataBean::class.java)
            // The request only succeeds if it succeeded, the bean parsed, httpCheck passed and
            // data is present.
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) {
                    adapter.resetNotify(bean.data?.items)
                } else {
                    adapter.addNotify(bean.data?.items)
                }
                // Puts the empty text back after a possible earlier error message.
                if (adapter.itemCount == 0) {
                    tvMessage.setText(R.string.mall_ui_collect_store_empty)
                }
                // hasNext is given the page just loaded, and its result is passed to loadFinish.
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page))
            } else {
                pullView.loadError(isRefresh)
                // The error text goes into the empty view and is also shown as a toast.
                tvMessage.text = getErrorMsg(json, bean)
                showToast(tvMessage.text)
            }
        })
    }
}
