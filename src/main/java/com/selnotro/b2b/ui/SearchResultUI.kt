/*
 * Shows search results for a keyword passed in the launching intent, as a two-column grid of goods
 * or a list of stores. The selected state of the header tabs and the values in the filter panel
 * act as the shared state: addParams reads them into every list request, and tabChange rewrites
 * them before reloading. A goods list is always refreshed by first requesting matching-store info,
 * which then triggers page 1 of goods, while loading more pages goes straight to loadData. The
 * store tab bypasses the matching step and pages through loadStoreList. initData must set keyword
 * before the first load, because every request reads it.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.config.decoration.GridDecoration
import com.base.library.http.HttpManager
import com.base.library.showErrorToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.SearchResultAdapter
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.bean.FilterBean
import com.selnotro.b2b.bean.MatchingStoreBean
import com.selnotro.b2b.bean.StoreListBean
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.view.SearchFilterView

/**
 * Handles every header click itself; onClick tells the buttons apart by comparing the clicked view
 * with each looked-up view.
 */
class SearchResultUI : FullUI(), View.OnClickListener {

    /**
     * Assigned once in initData and sent as the search term by every request, so no load may start
     * before initData runs.
     */
    private lateinit var keyword: String
    /**
     * Message inside the empty view: httpReset hides it, and a successful load that leaves the
     * adapter with zero items shows it.
     */
    private lateinit var tvMessage: TextView
    private lateinit var adapter: SearchResultAdapter
    private lateinit var layoutManager: GridLayoutManager

    companion object {

        /**
         * The "KEYWORD" extra set here is the one initData reads back.
         */
        fun startUI(context: Context, keyword: String) {
            context.startActivity(
                Intent(context, SearchResultUI::class.java)
                    .putExtra("KEYWORD", keyword)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_search_result)
        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))
        // The filter panel stays hidden until the filter button is tapped and its data is
        // available.
        findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.GONE

        setNightStatus()

        // 绑定监听
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvKeyword).setOnClickListener(this)

        findViewById<TextView>(R.id.btnSynthesize).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPrice).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSale).setOnClickListener(this)
        findViewById<TextView>(R.id.btnStore).setOnClickListener(this)
        findViewById<TextView>(R.id.btnNews).setOnClickListener(this)


        // Applying filters reloads the current tab from page 1. On goods tabs it goes through
        // loadMatchingStore, which then fetches page 1 of goods.
        findViewById<SearchFilterView>(R.id.filterLayout).filterListener = (object : SearchFilterView.FilterListener {
            override fun filter() {

                if (findViewById<TextView>(R.id.btnStore).isSelected) {
                    loadStoreList(true, true, 1)
                } else {
                    loadMatchingStore(true)
                }
            }
        })


        // 列表处理
        layoutManager = GridLayoutManager(this, 2)
        // The adapter decides per position how many of the 2 columns a row takes, so some rows can
        // span the full width. This lookup runs only at layout time, after adapter is assigned
        // below.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position, layoutManager.spanCount)
            }
        }
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = layoutManager
        val space = DisplayUtil.dp2px(this, 5f)
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
            .addItemDecoration(GridDecoration(this).setDivider(space, space))
        val emptyView =
            LayoutInflater.from(this).inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false)
        tvMessage = emptyView.findViewById(R.id.tvMessage)
        adapter = SearchResultAdapter(this)
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, emptyView)
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        // Routing by adapter type: with stores shown, both refresh and paging go to loadStoreList
        // with the given page. For goods, a refresh re-runs the matching-store step, and paging
        // calls loadData directly. For example, scrolling to page 3 of goods calls loadData(false,
        // false, 3).
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {

                if (adapter.currentAdapterType == SearchResultAdapter.storeType) {
                    loadStoreList(false, isRefresh, page)
                } else {
                    if (isRefresh) {
                        loadMatchingStore(false)
                    } else {
                        loadData(false, isRefresh, page)
                    }
                }
            }
        })

        // Runs last because the first tabChange it triggers needs adapter, tvMessage and the pull
        // view already set up.
        initData(intent)   // 取出携带的数据
    }

    // 点击事件
    override fun onClick(v: View) {
        if (v == findViewById<ImageView>(R.id.btnBack)) {  // 返回
            finish()
        } else if (v == findViewById<ImageView>(R.id.btnCancel)) {
            // Opens the matching screen with an empty keyword. Tapping the keyword text below
            // passes the current keyword instead.
            toSearch("")
        } else if (v == findViewById<TextView>(R.id.tvKeyword)) {
            // 跳搜索
            toSearch(keyword)
        } else if (v == findViewById<TextView>(R.id.btnSynthesize)) {
            // 综合
            tabChange(v)
        } else if (v == findViewById<LinearLayout>(R.id.btnPrice)) {
            // 价格
            tabChange(v, !findViewById<ImageView>(R.id.ivPrice).isSelected)
        } else if (v == findViewById<TextView>(R.id.btnSale)) {
            // 销量
            tabChange(v)
        } else if (v == findViewById<TextView>(R.id.btnStore)) {
            // 店铺
            tabChange(v)
        } else if (v == findViewById<TextView>(R.id.btnNews)) {
            // 筛选
            if (!findViewById<SearchFilterView>(R.id.filterLayout).hasData) {
                // 需要请求数据
                loadFilterData()
            } else {
                // Filter data is fetched only until the panel reports hasData. After that, tapping
                // just shows the panel again.
                findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.VISIBLE
            }
        }
    }

    // 重置Http
    private fun httpReset() {
        // Cancels requests tagged with this screen before clearing the list, so a late reply for
        // the previous tab does not fill the new one.
        HttpManager.cancelHttpWithTag(this)
        adapter.clear()
        tvMessage.visibility = View.INVISIBLE
    }

    // 标题Tab变更
    private fun tabChange(tab: View, priceSort: Boolean = false) {
        // Tapping a tab that is already selected does nothing, except price, where each tap flips
        // the sort direction and reloads.
        if (tab.isSelected && tab != findViewById<LinearLayout>(R.id.btnPrice)) {
            return
        }

        findViewById<TextView>(R.id.btnSynthesize).isSelected = false
        findViewById<LinearLayout>(R.id.btnPrice).isSelected = false
        findViewById<TextView>(R.id.btnSale).isSelected = false
        findViewById<TextView>(R.id.btnStore).isSelected = false
        tab.isSelected = true

        // ivPrice is enabled only on the price tab. Other tabs leave it selected, so the next
        // price tap passes !true = false and sends goodsSortType "0". A second price tap then
        // sends "1".
        if (tab == findViewById<LinearLayout>(R.id.btnPrice)) {
            findViewById<ImageView>(R.id.ivPrice).isEnabled = true
            findViewById<ImageView>(R.id.ivPrice).isSelected = priceSort
        } else {
            findViewById<ImageView>(R.id.ivPrice).isEnabled = false
            findViewById<ImageView>(R.id.ivPrice).isSelected = true
        }

        httpReset()

        // The selection flags set just above decide which list is requested.
        if (findViewById<TextView>(R.id.btnStore).isSelected) {
            loadStoreList(true, true)
        } else {
            // 请求数据
            loadMatchingStore(true)
        }
    }

    // 跳转至联想
    private fun toSearch(keyword: String) {
        startActivity(Intent(this, SearchMatchingUI::class.java).putExtra("KEYWORD", keyword))
    }

    // 接口请求参数
    private fun addParams(params: JsonObject, page: Int): JsonObject {

        // sortMode is "0" for synthesize, "1" for price and "2" for sales. With the store tab
        // selected, no sortMode is added at all.
        if (findViewById<TextView>(R.id.btnSynthesize).isSelected) {
            params.addProperty("sortMode", "0")
        } else if (findViewById<View>(R.id.btnPrice).isSelected) {
            params.addProperty("sortMode", "1")
            params.addProperty("goodsSortType", if (findViewById<ImageView>(R.id.ivPrice).isSelected) "1" else "0")
        } else if (findViewById<View>(R.id.btnSale).isSelected) {
            params.addProperty("sortMode", "2")
        }

        // Fixed page size of 10. The page number comes from the caller, defaulting to 1.
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)

        params.addProperty("keyword", keyword)
        // Missing filter values are sent as empty strings rather than left out.
        val cateId = findViewById<SearchFilterView>(R.id.filterLayout).selectCate?.id ?: ""
        params.addProperty("cateId", cateId)

        val minPrice = findViewById<SearchFilterView>(R.id.filterLayout)?.minPrice ?: ""
        params.addProperty("minPrice", minPrice)
        val maxPrice = findViewById<SearchFilterView>(R.id.filterLayout)?.maxPrice ?: ""
        params.addProperty("maxPrice", maxPrice)

        val stock = findViewById<SearchFilterView>(R.id.filterLayout)?.number ?: ""
        params.addProperty("minQuantity", stock)


        return params
    }

    // 匹配店铺信息，成功后加载商品列表
    private fun loadMatchingStore(reset: Boolean) {
        // This request uses only the keyword: category and brand go as empty strings, and the
        // filter panel and sort tab are ignored.
        val params = HttpConfig.createJsonParams()
        params.addProperty("cateId", "")
        params.addProperty("brandId", "")
        params.addProperty("keyword", keyword)

        // On success the store info is handed to the adapter, and then page 1 of goods is loaded
        // as a refresh. On failure the pull view gets a refresh error and goods are never
        // requested.
        val callback: (Boolean, String) -> Unit = { isOk, json ->
            val bean = JsonUtil.getBean(json, MatchingStoreBean::class.java)
            if (isOk && bean?.httpCheck() == true) {
                adapter.setStoreInfo(bean.data)
                loadData(reset, true)
            } else {
                findViewById<PullRecyclerView>(R.id.pullView).loadError(true)
                showErrorToast(json, bean)
            }
        }

        // Tab changes and filter applies (reset) use dialogJsonHttp. Pull gestures use plain
        // jsonHttp.
        if (reset) {
            dialogJsonHttp(true, HttpConfig.searchMatchingStore(params), params, callback, false)
        } else {
            jsonHttp(HttpConfig.searchMatchingStore(params), params, callback)
        }
    }

    // 商品列表
    private fun loadData(reset: Boolean, isRefresh: Boolean, page: Int = 1) {
        val params = HttpConfig.createJsonParams()
        addParams(params, page)

        val callback: (Boolean, String) -> Unit = { isOk, json ->
            val bean = JsonUtil.getBean(json, CommodityBean::class.java)
            if (isOk && bean?.httpCheck() == true && bean.data != null) {
                // A refresh replaces the goods rows, while a later page is appended.
                if (isRefresh) {
                    adapter.resetCommodityNotify(bean.data!!.items)
                } else {
                    adapter.addCommodityNotify(bean.data!!.items)
                }
                // hasNext(page) tells the pull view whether a further page may be requested after
                // this one.
                findViewById<PullRecyclerView>(R.id.pullView).loadFinish(
                    isRefresh,
                    bean.data!!.hasNext(page)
                    , false
                )

                // Checked after the rows are updated, so the message appears only when nothing at
                // all is listed.
                if (adapter.itemCount == 0) {
                    tvMessage.visibility = View.VISIBLE
                }
            } else {
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)

                // Only refresh failures show a toast. A failed later page is reported to the pull
                // view alone.
                if (isRefresh) {
                    showErrorToast(json, bean)
                }
            }
        }

        if (reset) {
            dialogJsonHttp(true, HttpConfig.searchCommodity(params), params, callback)
        } else {
            jsonHttp(HttpConfig.searchCommodity(params), params, callback)
        }
    }

    // 店铺列表
    private fun loadStoreList(reset: Boolean, isRefresh: Boolean, page: Int = 1) {
        val params = HttpConfig.createJsonParams()
        // Uses the same parameters as the goods list, including the filter values. Because the
        // store tab is selected, no sortMode is sent.
        addParams(params, page)

        val callback: (Boolean, String) -> Unit = { isOk, json ->
            val bean = JsonUtil.getBean(json, StoreListBean::class.java)
            if (isOk && bean?.httpCheck() == true && bean.data != null) {
                if (isRefresh) {
                    adapter.resetStoreNotify(bean.data!!.items)
                } else {
                    adapter.addStoreNotify(bean.data!!.items)
                }
                findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, bean.data!!.hasNext(page), false)

                if (adapter.itemCount == 0) {
                    tvMessage.visibility = View.VISIBLE
                }
            } else {
                findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)

                if (isRefresh) {
                    showErrorToast(json, bean)
                }
            }
        }

        if (reset) {
            dialogJsonHttp(true, HttpConfig.searchStoreList(params), params, callback)
        } else {
            jsonHttp(HttpConfig.searchStoreList(params), params, callback)
        }
    }

    // 筛选数据
    private fun loadFilterData() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("keyword", keyword)

        // On success the panel receives the data and becomes visible. On failure the panel stays
        // hidden and the next tap on the filter button requests again.
        val callback: (Boolean, String) -> Unit = { isOk, json ->
            val bean = JsonUtil.getBean(json, FilterBean::class.java)
            if (isOk && bean?.httpCheck() == true && bean.data != null) {
                findViewById<SearchFilterView>(R.id.filterLayout).setDatas(bean.data)
                findViewById<SearchFilterView>(R.id.filterLayout).visibility = View.VISIBLE
            } else {
                showErrorToast(json, bean)
            }
        }

        dialogJsonHttp(true, HttpConfig.searchFilter(params), params, callback)
    }

    // 初始化数据
    private fun initData(intent: Intent) {
        keyword = intent.getStringExtra("KEYWORD")
        findViewById<TextView>(R.id.tvKeyword).text = keyword

        // Clearing the selection first stops tabChange from returning early on an already-selected
        // tab, so the initial load always runs.
        findViewById<TextView>(R.id.btnSynthesize).isSelected = false
        tabChange(findViewById<TextView>(R.id.btnSynthesize))
    }
}
