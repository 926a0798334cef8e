/*
 * Shows brochures in a two-column paged grid, for a store when an "ID" extra is passed or
 * otherwise for the user's own list. onCreate reads the ID, builds the grid and adapter, and
 * starts a refresh. The pull view then calls loadBrochure for each page, which picks the endpoint
 * by storeId and either replaces or appends items. Tapping an item opens its link in WebUI, after
 * first reporting it as read when storeId is set.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.showErrorToast
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.BrochureAdapter
import com.selnotro.b2b.bean.BrochureBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_brochure.*

class BrochureUI : MallFullActionbarUI() {
    private lateinit var adapter: BrochureAdapter
    // Null when no "ID" extra was passed; it chooses the endpoint in loadBrochure and whether taps
    // call read.
    private var storeId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_brochure)
        setNightStatus()
        titleHelper.run {
            showBack(true, 0)
            showTitle(true, R.string.fm_mine_brochure)
            showActionBarLine(true)
        }
        storeId = intent.getStringExtra("ID")

        val space = DisplayUtil.dp2px(this, 5F)
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        // The bottom border is twice the item spacing, and the other borders are zero.
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(this).setDivider(space, space).setBorder(0, 0, 0, space * 2))
        adapter = BrochureAdapter(this) {
            // Brochures opened from a store are reported as read
            if (storeId != null)
                read(it.brochureId)
            WebUI.start(this, getString(R.string.fm_mine_brochure), it.link)
        }
        pullView.adapter = adapter
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadBrochure(isRefresh, page)
            }
        })
        pullView.setPullEnable(true, true)
        // Triggers the first load, which reaches loadBrochure through the pull listener.
        pullView.pullRefreshing(true)
    }

    private fun loadBrochure(isRefresh: Boolean, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        val link: String
        if (storeId != null) {
            // storeId goes into the same params object that is later sent as the request body.
            link = HttpConfig.storeBrochure(params.apply { addProperty("storeId", storeId) })
        } else {
            link = HttpConfig.myBrochure(params)
        }
        jsonHttp(link, params) { success, result ->
            val bean = JsonUtil.getBean(result, BrochureBean::class.java)
            // Only transport success, a passing httpCheck and non-null data count as success;
            // anything else goes to the error branch.
            if (success && bean?.httpCheck() == true && bean.data != null) {
                if (isRefresh) {
                    adapter.resetNotify(bean.data!!.items)
                } else {
                    adapter.addNotify(bean.data!!.items)
                }
                // hasNext(page) tells the pull view whether more pages may be requested.
                pullView.loadFinish(isRefresh, bean.data!!.hasNext(page))
            } else {
                pullView.loadError(isRefresh)
                showErrorToast(result, bean)
            }
        }
    }

    private fun read(brochureId: String?) {
        val params = HttpConfig.createJsonParams()
        // A missing id is sent as an empty string.
        params.addProperty("brochureId", brochureId ?: "")
        // The response is ignored, so a failed read report goes unnoticed.
        jsonHttp(HttpConfig.readBrochure(params), params) { success, result ->

        }
    }
}
