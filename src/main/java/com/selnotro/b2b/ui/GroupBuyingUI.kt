/*
 * Builds the group-buying mall screen from a banner header, two category rows and a paged
 * commodity list, which are loaded as a chain of requests. Loading starts with the banner, and
 * only when that succeeds is the category tree requested to fill the first-level row. Choosing a
 * first-level entry passes its children to the second-level grid. The second-level adapter's
 * selected bean is the shared state that loadCommodity reads for cateId, and that adapter's
 * callback clears the list and reloads from page one. The loading dialog opened by the first
 * request is closed explicitly only on failure branches and when no category id is selected.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.base.library.config.decoration.GridDecoration
import com.base.library.config.decoration.LinearDecoration
import com.base.library.http.HttpManager
import com.base.library.showErrorToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.bigkoo.convenientbanner.ConvenientBanner
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CommodityCategory1Adapter
import com.selnotro.b2b.adapter.CommodityCategory2Adapter
import com.selnotro.b2b.adapter.GroupBuyingAdapter
import com.selnotro.b2b.adapter.MallBannerAdapter
import com.selnotro.b2b.bean.BannerBean
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.bean.CommodityCategoryBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_group_sale.*

//团购商城页面
class GroupBuyingUI : MallFullActionbarUI() {

    // Lives in the list header inflated in onCreate; it gets pages only after loadBanner succeeds,
    // and its auto-turning follows onResume and onStop.
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    private lateinit var commodityCategory1Adapter: CommodityCategory1Adapter
    private lateinit var commodityCategory2Adapter: CommodityCategory2Adapter
    private lateinit var adapter: GroupBuyingAdapter
    private lateinit var bannerAdapter: MallBannerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_group_sale)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.fm_home_group_buying)

        category1Recycler.visibility = View.VISIBLE
        category2Recycler.visibility = View.VISIBLE

        // Picking a second-level category first cancels the pending requests tagged with this
        // activity, so a late page of the old category cannot be appended. It then empties the
        // list and requests page one of the new category.
        commodityCategory2Adapter = CommodityCategory2Adapter(this) {
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
            loadCommodity()
        }
        // Ten dp converted to pixels, used as the top and bottom border of each grid cell.
        val padding = DisplayUtil.dp2px(this, 10f)
        category2Recycler.layoutManager = GridLayoutManager(this, 5)
        category2Recycler.addItemDecoration(GridDecoration(this).setBorder(0, padding, 0, padding))
        category2Recycler.adapter = commodityCategory2Adapter

        // A first-level choice only swaps the second-level data here; the commodity list is
        // reloaded through the second-level callback.
        commodityCategory1Adapter = CommodityCategory1Adapter(this, {
            commodityCategory2Adapter.resetNotify(it.children)
        })
        category1Recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        category1Recycler.adapter = commodityCategory1Adapter

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setColor(R.color.line).setDivider(DisplayUtil.dp2px(this, 0.5f)))
        // Inflated against the RecyclerView without attaching, then added as a header view so the
        // banner scrolls with the items.
        val view = LayoutInflater.from(this).inflate(R.layout.header_mall_banner, pullView.swipeRecyclerView, false)
        banner = view.findViewById(R.id.banner)
        banner.setPageIndicator(intArrayOf(R.mipmap.icon_banner_check, R.mipmap.icon_banner_checked))
        bannerAdapter = MallBannerAdapter(this)
        pullView.swipeRecyclerView.addHeaderView(view)

        adapter = GroupBuyingAdapter(this)
        pullView.setAdapter(adapter, LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false))
        pullView.setPullEnable(false, true)
        // Each page the list asks for is forwarded unchanged, so loadCommodity's page-1 branches
        // apply whenever the view requests the first page.
        pullView.setPullListener(object : PullRecyclerView.PullListener{
            override fun onLoadData(isPullDown: Boolean, page: Int) {
                loadCommodity(page)
            }
        })
        loadBanner()
    }

    // The banner turns only between onResume and onStop, so it does not keep paging while the
    // screen is hidden.
    override fun onResume() {
        banner.startTurning()
        super.onResume()
    }

    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    private fun loadBanner() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("bannerCate", 3)
        dialogJsonHttp(true, "https://api.mall.example/api/Common/GetBannerList", params, { success, data ->
            val base = JsonUtil.getBean(data, BannerBean::class.java)
            // On success the chain continues into loadCategory with the dialog still open. On
            // failure the dialog is closed here, because no later request is made.
            if (success && base != null && base.httpCheck() && base.data != null) {
                banner.setPages(bannerAdapter, base.data!!)
                loadCategory()
            } else {
                closeLoadingDialog()
                showErrorToast(data, base)
            }
        }, false)
    }

    private fun loadCategory() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("cate", 4)//商品分类
        dialogJsonHttp(true, "https://api.mall.example/api/Goods/GetGoodsCateTreeList", params, { success, data ->
            val base = JsonUtil.getBean(data, CommodityCategoryBean::class.java)
            // An empty category list also counts as failure, so the grids and the commodity list
            // stay empty and an error toast is shown.
            if (success && base != null && base.httpCheck() && base.data != null && base.data!!.size != 0) {
                commodityCategory1Adapter.resetNotify(base.data)
            } else {
                closeLoadingDialog()
                showErrorToast(data, base)
            }
        }, false)
    }

    private fun loadCommodity(page: Int = 1) {
        // Without a selected second-level id there is nothing to query. On page 1 the dialog left
        // open by the request chain is closed so it does not stay up.
        val cateId = commodityCategory2Adapter.selectBean?.goodsCateId
        if(cateId == null || cateId.isEmpty()){
            if(page == 1){
                closeLoadingDialog()
            }
            return
        }

        // The list is hidden while page 1 loads and is shown again only when that page succeeds,
        // so a failed first page leaves it hidden.
        if (page == 1) pullView.visibility = View.GONE
        val params = HttpConfig.createJsonParams()
        params.addProperty("salesModel", 2)//销售模式：2为团购
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        params.addProperty("cateId", cateId)
        val call: (Boolean, String) -> Unit = { success, data ->
            val base = JsonUtil.getBean(data, CommodityBean::class.java)
            if (success && base != null && base.httpCheck() && base.data != null) {
                if (page == 1){
                    pullView.visibility = View.VISIBLE
                }
                adapter.addNotify(base.data!!.items)
                // The first argument marks a first-page load. hasNext(page) decides whether
                // another page may be requested; for example, after page 1 it decides whether page
                // 2 is asked for.
                pullView.loadFinish(page == 1, base.data!!.hasNext(page))
            } else {
                // A failed first page only shows a toast, while a failed later page reports the
                // error to the list through loadError(false).
                if(page == 1) {
                    showErrorToast(data, base)
                }else{
                    pullView.loadError(false)
                }
            }
        }
        // Only the first page uses the dialog-backed request; load-more pages go through jsonHttp
        // without a dialog.
        if (page == 1) {
            dialogJsonHttp(true, "https://api.mall.example/api/Goods/GetGoodsPageList", params, call)
        } else {
            jsonHttp("https://api.mall.example/api/Goods/GetGoodsPageList", params, call)
        }
    }

}
