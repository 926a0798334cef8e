/*
 * Shows a promotion centre: a two-level category picker above a paged store list. Creation wires
 * three adapters; the "ID" extra starts loadCategory, which fills the first level. Picking a
 * first-level item fills the second level with its children, and picking a second-level item
 * clears the store list and loads page one. Load-more pulls later pages for the second-level
 * adapter's selected bean. On success the category request does not close its loading dialog
 * itself.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.base.library.config.decoration.GridDecoration
import com.base.library.config.decoration.LinearDecoration
import com.base.library.http.HttpManager
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.GeneralizeAdapter
import com.selnotro.b2b.adapter.GeneralizeCategory1Adapter
import com.selnotro.b2b.adapter.GeneralizeCategory2Adapter
import com.selnotro.b2b.bean.GeneralizeCategoryBean
import com.selnotro.b2b.bean.StoreBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_generalize_center.*

/**
 * 推广中心页面
 */
class GeneralizeCenterUI : MallFullActionbarUI() {

    private lateinit var generalizeCategory1Adapter: GeneralizeCategory1Adapter
    private lateinit var generalizeCategory2Adapter: GeneralizeCategory2Adapter
    private lateinit var adapter: GeneralizeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_generalize_center)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("TITLE"))
        // Stays hidden until the first page of stores loads successfully.
        contentLayout.visibility = View.GONE

        generalizeCategory2Adapter = GeneralizeCategory2Adapter(this) {
            // Drops requests still running under this activity's tag, so a late reply for an
            // earlier category cannot append stores to the freshly cleared list.
            HttpManager.cancelHttpWithTag(this@GeneralizeCenterUI)
            adapter.resetNotify(null)
            loadStoreList(it?.promotionCateId)
        }
        // This 10dp value is both the gap between grid cells and the top and bottom border.
        val line = DisplayUtil.dp2px(this@GeneralizeCenterUI, 10f)
        category2Recycler.layoutManager = GridLayoutManager(this, 5)
        category2Recycler.addItemDecoration(
            GridDecoration(this).setDivider(line, 0).setBorder(0, line, 0, line))
        category2Recycler.adapter = generalizeCategory2Adapter

        generalizeCategory1Adapter = GeneralizeCategory1Adapter(this) {
            // Only refills the second level; no store request is sent from here.
            generalizeCategory2Adapter.resetNotify(it.children)
        }
        category1Recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        category1Recycler.adapter = generalizeCategory1Adapter

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(this).setDivider(DisplayUtil.dp2px(this, 20f)))
        adapter = GeneralizeAdapter(this)
        pullView.swipeRecyclerView.adapter = adapter
        // Pull-to-refresh is off and load-more is on, so this listener serves only later pages.
        pullView.setPullEnable(false, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener{
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // Assumes a second-level category is already selected; a null selection throws
                // here.
                loadStoreList(generalizeCategory2Adapter.selectBean!!.promotionCateId, page)
            }
        })
        // Without the "ID" extra nothing is requested and the content stays hidden.
        intent.getStringExtra("ID")?.let {
            loadCategory(it)
        }
    }

    private fun loadCategory(parentId: String) {
        val data = HttpConfig.createJsonParams()
        data.addProperty("parentId", parentId)
        dialogJsonHttp(true, "https://api.mall.example/api/Goods/GetPromotionCateTreeList", data, { isSuccess, json ->
            val model = JsonUtil.getBean(json, GeneralizeCategoryBean::class.java)
            // Success needs the transport flag, a parsed model and its httpCheck to all pass.
            if (isSuccess && model != null && model.httpCheck()) {
                val list = model.data
                if (list != null && list.isNotEmpty()) {
                    generalizeCategory1Adapter.resetNotify(list)
                } else {
                    // An empty or null tree ends the flow here, so the dialog is closed before the
                    // toast.
                    closeLoadingDialog()
                    showToast(R.string.mall_ui_generalize_center_empty)
                }
            } else {
                closeLoadingDialog()
                showErrorToast(json, model)
            }
        }, false)
    }

    private fun loadStoreList(promotionCateId: String?, page: Int = 1) {
        // A null or empty id sends no request, so the list stays empty after the reset above; the
        // category request's loading dialog is closed here.
        if (promotionCateId.isNullOrEmpty()) {
            closeLoadingDialog()
            return
        }
        val data = HttpConfig.createJsonParams()
        data.addProperty("promotionCateId", promotionCateId)
        data.addProperty("page", page)
        // Page size is fixed at 10.
        data.addProperty("pageSize", 10)

        // Shared by first-page and later-page requests; the captured page decides how each result
        // is handled.
        val callback : (Boolean, String) -> Unit = { isSuccess, json ->
            val model = JsonUtil.getBean(json, StoreBean::class.java)
            if(isSuccess && model != null && model.httpCheck() && model.data != null) {
                if(page == 1) contentLayout.visibility = View.VISIBLE
                adapter.addNotify(model.data!!.items)
                // The first argument marks a first-page load, and hasNext(page) decides whether
                // more pages may be requested.
                pullView.loadFinish(page == 1, model.data!!.hasNext(page))
            } else {
                // A failure on the first page is shown as a toast, while a failure on a later page
                // is reported to the pull view.
                if(page == 1) {
                    showErrorToast(json, model)
                } else {
                    pullView.loadError(false)
                }
            }
        }

        // Only the first page shows a loading dialog; later pages load without one.
        if(page == 1) {
            dialogJsonHttp(true, HttpConfig.getGeneralizeStore(data), data, callback)
        } else {
            jsonHttp(HttpConfig.getGeneralizeStore(data), data, callback)
        }
    }
}
