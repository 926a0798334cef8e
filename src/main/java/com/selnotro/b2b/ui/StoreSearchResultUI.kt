/*
 * Shows one store's product search results in a two-column pull-to-refresh grid and re-queries the
 * store commodity search endpoint whenever the keyword or sort tab changes. Launch extras supply
 * the keyword, store id and category. onCreate wires the search box, the four sort tabs and the
 * pager, then selects the first tab, which starts the first load. The buttons' selected state is
 * the only record of the sort mode, and getParams reads it for every request.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.base.library.config.decoration.GridDecoration
import com.base.library.http.HttpManager
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.hideSoftInputFromWindow
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.StoreSearchResultAdapter
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_store_search_result.*

class StoreSearchResultUI : FullUI(), View.OnClickListener {

    // Replaced only by reset loads, so paging keeps using the last submitted term even if the edit
    // box has changed since.
    private var keyword: String = ""
    private lateinit var storeId: String
    private lateinit var categoryId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_store_search_result)
        initStatusBarHeight(titleLayout)
        setNightStatus()

        keyword = intent.getStringExtra("KEYWORD") ?: ""
        storeId = intent.getStringExtra("ID")
        categoryId = intent.getStringExtra("TYPE") ?: ""

        etSearch.setText(keyword)
        // Empty text only shows a toast and keeps the current results. Non-empty text starts a
        // reset load and becomes the new keyword. Every editor action is consumed and hides the
        // keyboard.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (this.etSearch.text.isEmpty()) {
                    showToast(this@StoreSearchResultUI, getString(R.string.mall_ui_search_error))
                } else
                    loadData(true,true, etSearch.text.toString())
            }
            hideSoftInputFromWindow(etSearch)
            true
        }

        this.btnBack.setOnClickListener(this)
        this.btnSynthesize.setOnClickListener(this)
        this.btnPrice.setOnClickListener(this)
        this.btnSale.setOnClickListener(this)
        this.btnNews.setOnClickListener(this)

        //对象实例化
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        val space = DisplayUtil.dp2px(this, 5f)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(this).setDivider(space, space))

        // The empty view's message is hidden by each reset load and shown again only after a
        // successful load leaves zero items.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        tvMessage = emptyView.findViewById(R.id.tvMessage)
        adapter = StoreSearchResultAdapter(this)
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        // Pull refresh and load-more run without reset, so they cancel nothing, show no dialog and
        // use the page the pull view supplies.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadData(false, isRefresh, keyword, page)
            }
        })

        // No tab is selected yet, so tabChange cannot return early here, and this call triggers
        // the first request.
        tabChange(btnSynthesize)
    }

    private lateinit var adapter: StoreSearchResultAdapter
    private lateinit var tvMessage: TextView
    override fun onClick(v: View) {
        when {
            v === btnBack -> {
                finish()
            }

            v === btnSynthesize || v === btnSale || v === btnNews -> {
                tabChange(v)
            }

            // A second tap on the price tab flips the arrow, which toggles goodsSortType between
            // "0" and "1", and reloads. The first tap goes through tabChange, which resets the
            // arrow to unselected.
            v === btnPrice -> {
                if (v.isSelected) {
                    ivPrice.isSelected = !ivPrice.isSelected
                    loadData(true,true, keyword)
                } else {
                    tabChange(v)
                }
            }
        }
    }

    // Tapping the selected tab again does nothing, except for price, which reaches here only on
    // its first tap. Afterwards exactly one tab is selected, and the arrow is enabled only under
    // price.
    private fun tabChange(tab: View) {
        if (tab.isSelected && tab !== btnPrice)
            return

        btnSynthesize.isSelected = false
        btnPrice.isSelected = false
        btnSale.isSelected = false
        btnNews.isSelected = false

        tab.isSelected = true
        if (tab === btnPrice) {
            this.ivPrice.isEnabled = true
            this.ivPrice.isSelected = false
        } else {
            this.ivPrice.isEnabled = false
        }
        loadData(true,true, keyword)
    }

    // Maps the selected tab to sortMode "0" to "3". If no tab is selected, sortMode is omitted.
    // For example, price with the arrow selected on page 2 sends sortMode "1", goodsSortType "1",
    // page 2 and pageSize 10. Brand and price range are always sent empty.
    private fun getParams(page: Int): JsonObject {
        val params = HttpConfig.createJsonParams()
        if (btnSynthesize.isSelected) {
            params.addProperty("sortMode", "0")
        } else if (btnPrice.isSelected) {
            params.addProperty("sortMode", "1")
            params.addProperty("goodsSortType",if (ivPrice.isSelected)"1" else "0")
        } else if (btnSale.isSelected) {
            params.addProperty("sortMode", "2")
        } else if (btnNews.isSelected) {
            params.addProperty("sortMode", "3")
        }
        params.addProperty("storeId", storeId)
        params.addProperty("keyword", keyword)
        params.addProperty("storeCateId",categoryId)
        params.addProperty("brandId", "")
        params.addProperty("minPrice", "")
        params.addProperty("maxPrice", "")

        params.addProperty("page", page)
        params.addProperty("pageSize", 10)

        return params
    }

    // With reset, pending requests tagged with this screen are cancelled, the list is cleared and
    // the keyword is stored before the request is built, so getParams sends the new term.
    private fun loadData(reset : Boolean,isRefresh: Boolean, keyword: String, page: Int = 1) {
        if (reset) {
            HttpManager.cancelHttpWithTag(this)

            //更新界面
            adapter.resetNotify(null)
            tvMessage.visibility=View.INVISIBLE
            //更新参数
            this.keyword = keyword
        }

        // A load succeeds only if the request succeeded, the body parsed, httpCheck passed and
        // data is present. A failed load-more reports the error to the pull view without a toast.
        val callback: (Boolean, String) -> Unit = { isSuccess, result ->
            val bean = JsonUtil.getBean(result, CommodityBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // Only reset loads jump to the top, so paging keeps the scroll position.
                if(reset)
                    pullView.swipeRecyclerView.scrollToPosition(0)
                if (isRefresh) {
                    adapter.resetNotify(bean.data!!.items)
                } else {
                    adapter.addNotify(bean.data!!.items)
                }
                // hasNext receives the requested page and tells the pull view whether load-more
                // stays available.
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page), false)

                if (adapter.itemCount == 0) {
                    tvMessage.visibility=View.VISIBLE
                }
            } else {
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showErrorToast(result,bean)
                }
            }

        }
        val params = getParams(page)
        if (reset) {
            dialogJsonHttp(true, HttpConfig.storeCommoditySearch(params), params, callback)
        } else {
            jsonHttp(HttpConfig.storeCommoditySearch(params), params, callback)
        }
    }

    companion object {
        /**
         * 启动Activity
         *
         * @param context
         * @param storeId
         * @param categoryId
         */
        fun startUI(context: Context, storeId: String, categoryId: String?, keyword: String? = null) {
            val intent = Intent(context, StoreSearchResultUI::class.java)
            intent.putExtra("KEYWORD", keyword)
            intent.putExtra("ID", storeId)
            intent.putExtra("TYPE", categoryId)
            context.startActivity(intent)
        }
    }
}
