/*
 * Shows a promotion tab page with a title bar (search, QR scan and cart buttons) and a
 * pull-to-refresh store list whose header holds a four-column category grid. Loading is a two-step
 * chain: loadCategory fetches categories with parentId 0 and fills the grid, then calls loadStore
 * for store page 1. A pull-up for a later page skips the category step and calls loadStore
 * directly. The isLoading and isSuccess flags of LoadingHelper are shared by onSelect and both
 * callbacks, so selecting the tab starts a load only when none is running and no store page has
 * loaded yet.
 */
package com.selnotro.b2b.fragment

import android.Manifest
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.config.decoration.LinearDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.TitleFm
import com.base.library.permission.PermissionHandler
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.GeneralizeAdapter
import com.selnotro.b2b.adapter.GeneralizeHeaderGridAdapter
import com.selnotro.b2b.bean.GeneralizeCategoryBean
import com.selnotro.b2b.bean.StoreBean
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.QrCodeUI
import com.selnotro.b2b.ui.SearchMatchingUI
import com.selnotro.b2b.ui.ShopCarUI

/**
 * 商城-首页-推广
 */
class HomeGeneralizeFm : TitleFm(), View.OnClickListener {
    private val layout = R.layout.fm_mall_home_generalize
    override fun getLayout(): Int {
        return layout
    }

    private lateinit var loadingHelper: LoadingHelper
    private lateinit var adapter: GeneralizeAdapter
    private lateinit var categoryAdapter: GeneralizeHeaderGridAdapter
    /**
     * Runs on tab selection and once from initViews, and ignores index and button. Once a store
     * page has loaded, isSuccess stays true and later selections do nothing.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!loadingHelper.isLoading && !loadingHelper.isSuccess) {
            loadingHelper.showLoadingView()
            // isPull is false here, so the result is shown by swapping out the loading view rather
            // than through the pull view.
            loadCategory(false, true)
        }
    }

    override fun initViews() {
        setFullTitleView(R.id.titleLayout, R.id.titleSearch)
        getView<View>(R.id.titleSearch).findViewById<ImageView>(R.id.ivQrCode).setImageResource(R.mipmap.mall_qrcode_white)
        getView<View>(R.id.titleSearch).findViewById<ImageView>(R.id.ivRightImage).setImageResource(R.mipmap.mall_title_shopcar)
        getView<View>(R.id.titleSearch).findViewById<ImageView>(R.id.ivQrCode).setOnClickListener(this)
        getView<View>(R.id.titleSearch).findViewById<ImageView>(R.id.ivRightImage).setOnClickListener(this)
        getView<View>(R.id.titleSearch).findViewById<TextView>(R.id.btnSearch).setOnClickListener(this)


        val loadingLayout = getView<View>(R.id.loadingLayout)

        val pullView = getView<PullRecyclerView>(R.id.pullView)
        // LoadingHelper switches between loadingLayout and pullView. It must exist before the
        // onSelect call at the end of initViews reads its flags.
        loadingHelper = LoadingHelper(loadingLayout, pullView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(
            object : PullRecyclerView.PullListener {
                // A refresh reloads the categories and then page 1. A load-more fetches only the
                // requested store page.
                override fun onLoadData(isRefresh: Boolean, page: Int) {
                    if (isRefresh) {
                        loadCategory(true, isRefresh)
                    } else {
                        loadStore(true, isRefresh, page)
                    }
                }
            },
        )


        val recyclerView = pullView.swipeRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(context).setDivider(DisplayUtil.dp2px(context, 20f))
                .setColor(android.R.color.white),
        )

        // getHeaderView also creates categoryAdapter, so this call must run before any
        // loadCategory callback uses that adapter.
        pullView.swipeRecyclerView.addHeaderView(getHeaderView())
        adapter = GeneralizeAdapter(this.context)
        pullView.setAdapter(adapter)
        // Starts the first load behind the loading view. The 2 is passed as index, but onSelect
        // does not read it.
        onSelect(2, null)
    }


    private fun getHeaderView(): View {
        val layoutInflater = LayoutInflater.from(context)
        val pullView = getView<PullRecyclerView>(R.id.pullView)
        val view = layoutInflater.inflate(
            R.layout.header_mall_fm_generalize,
            pullView.swipeRecyclerView,
            false,
        )
        val shopGridView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // With nested scrolling off, the grid does not scroll on its own inside the outer list.
        shopGridView.isNestedScrollingEnabled = false
        shopGridView.layoutManager = GridLayoutManager(context, 4)
        categoryAdapter = GeneralizeHeaderGridAdapter(context)
        shopGridView.adapter = categoryAdapter
        return view
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSearch -> context.openUI(SearchMatchingUI::class.java)
            // The scanner opens only in onGranted. No other outcome of the permission request is
            // handled here.
            R.id.ivQrCode -> context.requestPermission(
                arrayOf(Manifest.permission.CAMERA),
                object : PermissionHandler() {
                    override fun onGranted() {
                        context.openUI(QrCodeUI::class.java)
                    }
                },
            )
            R.id.ivRightImage -> context.openUI(ShopCarUI::class.java)
        }
    }


    private fun loadCategory(isPull: Boolean, isRefresh: Boolean) {
        // Set before the request so a repeated onSelect cannot start a second load. On success it
        // stays true until the loadStore callback clears it.
        loadingHelper.isLoading = true
        val params = HttpConfig.createJsonParams()
        params.addProperty("parentId", 0)
        context.jsonHttp(
            HttpConfig.GetGeneralizeCategory, params,
            { success, result ->
                val bean = JsonUtil.getBean(result, GeneralizeCategoryBean::class.java)
                // A network failure, an unparsable body, a failed httpCheck or null data all count
                // as failure, and then the store list is not requested.
                if (success && bean != null && bean.httpCheck() && bean.data != null) {
                    categoryAdapter.resetNotify(bean.data)
                    loadStore(isPull, isRefresh)
                } else {
                    loadingHelper.isLoading = false
                    if (isPull) {
                        getView<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    } else {
                        loadingHelper.showContentView()
                    }
                }
            },
        )
    }

    /**
     * page defaults to 1, which the call from loadCategory relies on. Each request asks for 10
     * items.
     */
    private fun loadStore(isPull: Boolean, isRefresh: Boolean, page: Int = 1) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("promotionCateId", "")
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        context.jsonHttp(
            HttpConfig.getGeneralizeStore(params), params,
            { success, result ->
                loadingHelper.isLoading = false
                // On the initial tab load, the loading view is replaced by the content whether or
                // not the request succeeded.
                if (!isPull) {
                    loadingHelper.showContentView()
                }
                val bean = JsonUtil.getBean(result, StoreBean::class.java)
                if (success && bean != null && bean.httpCheck() && bean.data != null) {
                    loadingHelper.isSuccess = true
                    // A refresh replaces the list. A load-more appends to it.
                    if (isRefresh) {
                        adapter.resetNotify(bean.data!!.items)
                    } else {
                        adapter.addNotify(bean.data!!.items)
                    }
                    // The value of hasNext(page) tells the pull view whether to keep offering
                    // load-more after this page. For example, if it is false after page 3, no
                    // request for page 4 follows.
                    getView<PullRecyclerView>(R.id.pullView).loadFinish(
                        isRefresh,
                        bean.data!!.hasNext(page),
                        true,
                    )
                } else {
                    // isSuccess is left unchanged on failure, so after a failed first load the
                    // next tab selection retries.
                    if (isPull) {
                        getView<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    } else {
                        loadingHelper.showContentView()
                    }
                }
            },
        )
    }
}
