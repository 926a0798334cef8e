/*
 * Shows a paged list of reviews for one product inside a tab of the product details screen. The
 * host must pass the product id through setId before the views are set up, because initViews ends
 * by selecting the tab, and that starts the first request. A first load comes from onSelect and
 * shows the full loading view, while refreshes and later pages come from the pull list's listener;
 * both paths go through loadData. The isLoading and isSuccess flags of loadingHelper stop a tab
 * switch from starting a second first load while one is running or after one has succeeded.
 */
package com.selnotro.b2b.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.base.library.config.decoration.LinearDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.getErrorMsg
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CommodityEvaluateAdapter
import com.selnotro.b2b.bean.EvaluateBean
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.CommodityDetailsUI
import kotlinx.android.synthetic.main.fm_mall_commodity_evaluate.*

/**
 * 商品评价fm
 */
class CommodityEvaluateFm : BaseFm() {

    /*主布局*/
    override fun getLayout() = R.layout.fm_mall_commodity_evaluate

    /*加载帮助类*/
    private lateinit var loadingHelper: LoadingHelper
    /*列表adapter*/
    private lateinit var adapter: CommodityEvaluateAdapter
    /*空页面文本*/
    private lateinit var tvMessage: TextView
    /*商品的id*/
    private lateinit var id: String

    // Returns the fragment itself so the call can be chained; id is lateinit, so loadData throws
    // if this was never called.
    fun setId(id: String) = apply { this.id = id }

    override fun onSelect(index: Int, button: HomeTabButton?) {
        // A failed first load leaves isSuccess false, so selecting the tab again retries it.
        if (!loadingHelper.isLoading && !loadingHelper.isSuccess) {
            loadingHelper.showLoadingView()
            loadData(false, true)
        }
    }

    override fun initViews() {
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), pullView)
        titleLayout.layoutParams = titleLayout.layoutParams.apply {
            // This cast only works when the host is CommodityDetailsUI; the spacer takes that
            // screen's title bar height.
            height = (context as CommodityDetailsUI).getTitleHeight()
        }
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(context).setColor(R.color.line).setDivider(DisplayUtil.dp2px(context, 0.5f)))
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // Pull events pass isPull as true, so their errors go to the pull view instead of
                // the empty-view text.
                loadData(true, isRefresh, page)
            }
        })
        pullView.setPullEnable(true, true)
        adapter = CommodityEvaluateAdapter(context)
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, pullView, false)
        tvMessage = emptyView.findViewById(R.id.tvMessage)
        pullView.setAdapter(adapter, emptyView)
        // Starts the first load as soon as the views exist.
        onSelect(2)
    }

    /**
     * page：页数
     * isPull:是否下拉
     */
    private fun loadData(isPull: Boolean, isRefresh: Boolean, page: Int = 1) {
        // Set before the request so onSelect skips while it runs; the callback clears it on both
        // success and failure.
        loadingHelper.isLoading = true
        val params = HttpConfig.createJsonParams()
        params.addProperty("goodsId", id)
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        context.jsonHttp("https://api.mall.example/api/Goods/GoodsCommentPageList", params, { success, result ->
            loadingHelper.isLoading = false
            if (!isPull)
                loadingHelper.showContentView()
            val bean = JsonUtil.getBean(result, EvaluateBean::class.java)
            if (!success || bean == null || !bean.httpCheck() || bean.data == null) {
                /*请求失败*/
                if (isPull) {
                    pullView.loadError(isRefresh)
                } else {
                    // On a first load the content view is already shown, so the error text appears
                    // in the list's empty view.
                    tvMessage.text = context.getErrorMsg(result, bean)
                }
                return@jsonHttp
            }
            loadingHelper.isSuccess = true
            // The hasNext result for the requested page decides whether the pull view allows
            // loading another page.
            pullView.loadFinish(isRefresh, bean.data!!.hasNext(page))
            // A refresh, which includes the first load on page 1, replaces the items; a load-more
            // appends them.
            if (isRefresh)
                adapter.resetNotify(bean.data!!.items)
            else
                adapter.addNotify(bean.data!!.items)
            // After a successful load with no items, this replaces any earlier error text with the
            // no-reviews text.
            if (adapter.itemCount == 0) {
                tvMessage.setText(R.string.mall_ui_commodity_evaluate_empty)
            }
        })
    }
}
