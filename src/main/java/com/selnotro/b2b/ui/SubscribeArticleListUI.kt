/*
 * Shows a paged list of articles sent by one store, with a bottom bar to chat, open the store, or
 * toggle a subscription. The store id comes from the "ID" extra and feeds every request. onCreate
 * hides the bottom bar, wires the pull-to-refresh list and calls loadStore. On success, loadStore
 * reveals the bar, sets the subscribe button from isSubscription and wires it, then requests page
 * 1. Later pages and refreshes come from the list's pull callback into loadData, which either
 * replaces or extends the adapter. subscribe inverts the button's state after a successful server
 * reply.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.SubscribeArticleAdapter
import com.selnotro.b2b.bean.ArticlesBean
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.http.HttpConfig

class SubscribeArticleListUI : MallFullActionbarUI() {


    private lateinit var adapter: SubscribeArticleAdapter
    /**
     * Falls back to an empty string instead of null, so each addProperty call below gets a
     * non-null String.
     */
    private var id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_subscribe_article_list)
        setNightStatus()
        id = intent.getStringExtra("ID") ?: ""
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("TITLE"))
        titleHelper.showActionBarLine(true)
        (findViewById(R.id.bottomLayout) as LinearLayout).visibility = View.GONE

        (findViewById(R.id.pullView) as PullRecyclerView).getSwipeRecyclerView().layoutManager = LinearLayoutManager(this)
        adapter = SubscribeArticleAdapter(this)
        (findViewById(R.id.pullView) as PullRecyclerView).setAdapter(adapter)
        (findViewById(R.id.pullView) as PullRecyclerView).setPullListener(object : PullRecyclerView.PullListener {
            // The list supplies the page number, and loadData sends it unchanged as "page".
            override fun onLoadData(isPullDownRefresh: Boolean, currentPage: Int) {
                loadData(isPullDownRefresh, currentPage)
            }
        })
        (findViewById(R.id.pullView) as PullRecyclerView).pullRefreshing(false)
        // The bottom bar stays hidden until this request succeeds, so its buttons are not usable
        // before their listeners are set.
        loadStore()
    }

    private fun loadStore() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", id)
        dialogJsonHttp(true, HttpConfig.storeDetails(params), params, { isSuccess, data ->
            val bean = JsonUtil.getBean(data, StoreDetailsBean::class.java)
            // The button is selected only when isSubscription is exactly "1", and its text follows
            // that selection.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                (findViewById(R.id.bottomLayout) as LinearLayout).visibility = View.VISIBLE

                (findViewById(R.id.btnCollect) as TextView).isSelected = bean.data!!.isSubscription == "1"
                (findViewById(R.id.btnCollect) as TextView).text = if ((findViewById(R.id.btnCollect) as TextView).isSelected) getString(R.string.subscribe_cancel) else getString(R.string.subscribe)
                (findViewById(R.id.btnService) as TextView).setOnClickListener {
                    // Opens a one-to-one chat with the imId from the same store response that set
                    // up this bar.
                    NimUIKit.startChatUI(this@SubscribeArticleListUI, SessionTypeEnum.P2P, bean.data!!.imId)
                }
                (findViewById(R.id.btnStore) as TextView).setOnClickListener {
                    StoreDetailsUI.start(this@SubscribeArticleListUI, id)
                }
                (findViewById(R.id.btnCollect) as TextView).setOnClickListener {
                    subscribe()
                }
                // The first page is requested only after the store details succeed, so a failed
                // store request leaves the list empty.
                loadData(true, 1)
            } else {
                showErrorToast(data, bean)
            }
        })
    }

    /**
     * Sends ten items per page. Whether more pages follow is decided by hasNext with the current
     * page and passed to loadFinish.
     */
    fun loadData(isPullDownRefresh: Boolean, currentPage: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("sendId", id)
        params.addProperty("page", currentPage)
        params.addProperty("pageSize", 10)
        jsonHttp(HttpConfig.subscribeArticlesList(params), params, { isSuccess, data ->
            val bean = JsonUtil.getBean(data, ArticlesBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // A refresh replaces the items and a later page appends. For example, pulling down
                // reloads page 1 over the old list, and page 2 is then added below it.
                if (isPullDownRefresh) {
                    adapter.resetNotify(bean.data!!.items)
                } else {
                    adapter.addNotify(bean.data!!.items)
                }
                (findViewById(R.id.pullView) as PullRecyclerView).loadFinish(isPullDownRefresh, bean.data!!.hasNext(currentPage))
            } else {
                // Only refresh failures show a toast. A failed later page just reports loadError
                // to the list.
                if (isPullDownRefresh) {
                    showErrorToast(data, bean)
                }
                (findViewById(R.id.pullView) as PullRecyclerView).loadError(isPullDownRefresh)
            }
        })
    }

    /**
     * Sends type 3 with the store id as headerId and no subscribe-or-cancel flag. After success
     * the button inverts its own selection, so a selected "cancel" button becomes the plain
     * subscribe text.
     */
    fun subscribe() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("headerId", id)
        params.addProperty("type", 3)
        dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { isSuccess, data ->
            val bean = JsonUtil.getBean(data, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                (findViewById(R.id.btnCollect) as TextView).isSelected = !(findViewById(R.id.btnCollect) as TextView).isSelected
                (findViewById(R.id.btnCollect) as TextView).text = if ((findViewById(R.id.btnCollect) as TextView).isSelected) getString(R.string.subscribe_cancel) else getString(R.string.subscribe)
            } else {
                showErrorToast(data, bean)
            }
        })
    }

}
