/*
 * Shows the user's collected commodities in a two-column grid, loaded from the server one page at
 * a time. onCreate builds the pull view and routes each pull to loadData, which sends page and
 * pageSize and then replaces or appends items. Both outcomes write into the empty view's
 * tvMessage: a failure sets the error text and an empty success restores the empty-list text.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.base.library.config.decoration.GridDecoration
import com.base.library.getErrorMsg
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CollectCommodityAdapter
import com.selnotro.b2b.bean.CollectDataBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_collect_commodity_list.*

/**
 * 我的收藏-商品列表
 */
class CollectCommodityListUI : MallFullActionbarUI() {
    private lateinit var tvMessage: TextView
    private lateinit var adapter: CollectCommodityAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_collect_commodity_list)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_collect_wares_title)
        titleHelper.showActionBarLine(true)

        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        val dp5 = DisplayUtil.dp2px(this, 5f)
        // Items are spaced 5 dp apart in both directions, with a bottom border of twice that, so
        // 10 dp below the last row.
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(this).setDivider(dp5, dp5).setBorder(0, 0, 0, dp5 * 2))

        // pullView is passed only for layout params and the view is not attached here; setAdapter
        // receives it as the empty view.
        val empty = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        tvMessage = empty.findViewById(R.id.tvMessage)
        tvMessage.setText(R.string.mall_ui_collect_commodity_empty)
        adapter = CollectCommodityAdapter(this)
        pullView.setAdapter(adapter, empty)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadData(isRefresh, page)
            }
        })
        pullView.pullRefreshing(true)
    }

    // A refresh replaces the adapter's items and any other load appends them.
    private fun loadData(isRefresh: Boolean, page: Int = 1) {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("page", page)
        jsonObject.addProperty("pageSize", 10)
        this@CollectCommodityListUI.jsonHttp(HttpConfig.myCollectCommodity(jsonObject), jsonObject, { success, json ->
            val bean = JsonUtil.getBean(json, CollectDataBean::class.java)
            // Any failed check counts as a failed load.
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if (isRefresh) {
                    adapter.resetNotify(bean.data?.items)
                } else {
                    adapter.addNotify(bean.data?.items)
                }
                // Resets the text because an earlier failed load may have left its error message
                // here.
                if (adapter.itemCount == 0) {
                    tvMessage.setText(R.string.mall_ui_collect_commodity_empty)
                }
                // The page just loaded goes to hasNext, whose result tells loadFinish about
                // further pages.
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page))
            } else {
                pullView.loadError(isRefresh)
                tvMessage.text = getErrorMsg(json, bean)
                showToast(tvMessage.text)
            }
        })
    }
}
