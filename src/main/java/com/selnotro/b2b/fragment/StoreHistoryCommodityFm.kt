/*
 * Loads a store's commodity history page by page into a two-column grid with pull-to-refresh and
 * load-more. setId must run before any load, because loadCommodity reads the lateinit storeId.
 * Each pull calls loadCommodity, which replaces the list on refresh or appends to it on load-more.
 * The isSuccess flag lets onSelect retry a refresh each time the tab is shown, until one load has
 * succeeded.
 */
package com.selnotro.b2b.fragment

import android.support.v7.widget.GridLayoutManager
import com.base.library.config.decoration.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.BaseCommodityAdapter
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.fm_history_commodity.*

class StoreHistoryCommodityFm : BaseFm() {
    private lateinit var adapter: BaseCommodityAdapter
    override fun getLayout() = R.layout.fm_history_commodity
    private lateinit var storeId: String
    // Set to true after the first successful response and never reset here, so once a load
    // succeeds, later tab selections stop triggering refreshes.
    private var isSuccess = false

    override fun initViews() {
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val dp5 = DisplayUtil.dp2px(context, 5f)
        // Both divider arguments are 5 dp converted to pixels for the current screen density.
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(context).setDivider(dp5, dp5))
        adapter = BaseCommodityAdapter(context)
        pullView.pullRefreshing(true)
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(
                object : PullRecyclerView.PullListener {
                    override fun onLoadData(isRefresh: Boolean, page: Int) {
                        loadCommodity(isRefresh, page)
                    }
                })
    }

    fun setId(storeId: String): StoreHistoryCommodityFm {
        this.storeId = storeId
        return this
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
        // Skipped while a refresh is running, so selecting the tab again does not start a second
        // request.
        if (!pullView.isRefreshing && !isSuccess) pullView.pullRefreshing(true)
    }

    private fun loadCommodity(isRefresh: Boolean, page: Int = 1) {
        val json = HttpConfig.createJsonParams()
        json.addProperty("storeId", storeId)
        json.addProperty("page", page)
        // The callback's isSuccess parameter shadows the field, which is why the field is written
        // through this@StoreHistoryCommodityFm below.
        context.jsonHttp(HttpConfig.storeHistory(json), json,
                { isSuccess, result ->
                    val bean = JsonUtil.getBean(result, CommodityBean::class.java)
                    if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                        this@StoreHistoryCommodityFm.isSuccess = true
                        // hasNext(page) tells the pull view whether another page can follow the
                        // one just received.
                        pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)

                        if (isRefresh) adapter.resetNotify(bean.data!!.items)
                        else adapter.addNotify(bean.data!!.items)
                    } else pullView.loadError(isRefresh)
                })
    }
}
