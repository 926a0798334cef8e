/*
 * Builds a shop screen with a banner header, two rows of categories and a paged two-column grid of
 * goods. Requests run in a chain. loadBanner starts in onCreate, and a successful banner response
 * calls loadCategory, which fills the first-tier category adapter. Choosing a first-tier item
 * loads its children into the second-tier adapter. Choosing a second-tier item cancels pending
 * requests tagged with this activity, clears the goods adapter and loads page 1. After that, the
 * pull view asks for further pages through loadCommodity(page). The banner turns automatically
 * from onResume until onStop.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.base.library.config.decoration.GridDecoration
import com.base.library.http.HttpManager
import com.base.library.showErrorToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.bigkoo.convenientbanner.ConvenientBanner
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CommodityCategory1Adapter
import com.selnotro.b2b.adapter.CommodityCategory2Adapter
import com.selnotro.b2b.adapter.MallBannerAdapter
import com.selnotro.b2b.adapter.TodaySaleAdapter
import com.selnotro.b2b.bean.BannerBean
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.bean.CommodityCategoryBean
import com.selnotro.b2b.http.HttpConfig

class TodaySaleUI : MallFullActionbarUI() {

    //轮播ViewPager
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    /**
     * Holds no data until the banner response arrives, when it is passed to banner.setPages.
     */
    private lateinit var bannerAdapter: MallBannerAdapter

    private lateinit var commodityCategory1Adapter: CommodityCategory1Adapter
    /**
     * Its selectBean supplies the cateId that loadCommodity filters goods by.
     */
    private lateinit var commodityCategory2Adapter: CommodityCategory2Adapter

    private lateinit var adapter: TodaySaleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_group_sale)

        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.fm_home_today_sale)

        val category1Recycler = findViewById<RecyclerView>(R.id.category1Recycler)
        // Both category rows stay hidden until loadCategory receives a non-empty category tree.
        category1Recycler.visibility = View.GONE

        val category2Recycler = findViewById<RecyclerView>(R.id.category2Recycler)
        category2Recycler.visibility = View.GONE

        // Cancelling first means a late response for the previously chosen category cannot append
        // its items to the adapter that was just cleared.
        commodityCategory2Adapter = CommodityCategory2Adapter(this) {
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
            loadCommodity()
        }
        category2Recycler.layoutManager = GridLayoutManager(this, 5)
        category2Recycler.addItemDecoration(
                GridDecoration(this).setBorder(0, DisplayUtil.dp2px(this, 10f), 0, DisplayUtil.dp2px(this, 10f))
        )
        category2Recycler.adapter = commodityCategory2Adapter

        // The second-tier list is replaced with the children of the chosen first-tier item.
        commodityCategory1Adapter = CommodityCategory1Adapter(this) {
            commodityCategory2Adapter.resetNotify(it.children)
        }
        category1Recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        category1Recycler.adapter = commodityCategory1Adapter

        val pullView = findViewById<PullRecyclerView>(R.id.pullView)
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        pullView.swipeRecyclerView.addItemDecoration(
                GridDecoration(this).setDivider(DisplayUtil.dp2px(this, 5f), DisplayUtil.dp2px(this, 5f))
        )

        // The header is inflated against the recycler for layout params but not attached, because
        // addHeaderView attaches it.
        val headView = LayoutInflater.from(this).inflate(R.layout.header_mall_banner, pullView.swipeRecyclerView, false)
        banner = headView.findViewById<ConvenientBanner<BannerBean.Banner>>(R.id.banner)
        banner.setPageIndicator(intArrayOf(R.mipmap.icon_banner_check, R.mipmap.icon_banner_checked))
        bannerAdapter = MallBannerAdapter(this)

        pullView.swipeRecyclerView.addHeaderView(headView)

        adapter = TodaySaleAdapter(this)
        pullView.setAdapter(adapter, LayoutInflater.from(this).inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false))
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(false, true)
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object : PullRecyclerView.PullListener {
            // The refresh flag is ignored, so only the page number decides what loadCommodity
            // requests.
            override fun onLoadData(refresh: Boolean, page: Int) {
                loadCommodity(page)
            }
        })

        // Only the banner is requested here; categories and goods load only after it succeeds.
        loadBanner()
    }

    override fun onResume() {
        banner.startTurning()
        super.onResume()
    }

    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    //轮播图片
    private fun loadBanner() {
        val json = HttpConfig.createJsonParams()
        // Request body for the banner list, built from the shared params plus this fixed category
        // value.
        json.addProperty("bannerCate", 2)

        dialogJsonHttp(true, "https://api.mall-service.example/api/Common/GetBannerList", json, { isSuccess, jsonStr ->
            val bean = JsonUtil.getBean(jsonStr, BannerBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                banner.setPages(
                        bannerAdapter,
                        bean.data!!
                )
                // If the banner request fails, categories are never requested, so the category
                // rows stay hidden.
                loadCategory()
            } else {
                closeLoadingDialog()
                showErrorToast(jsonStr, bean)
            }
        }, false)
    }

    private fun loadCategory() {
        val json = HttpConfig.createJsonParams()
        json.addProperty("cate", 3)

        dialogJsonHttp(true, "https://api.mall-service.example/api/Goods/GetGoodsCateTreeList", json, { isSuccess, jsonStr ->
            val bean = JsonUtil.getBean(jsonStr, CommodityCategoryBean::class.java)
            // An empty category list counts as a failure: the loading dialog closes, a toast shows
            // and both rows stay hidden.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null && bean.data!!.size != 0) {
                findViewById<RecyclerView>(R.id.category1Recycler).visibility = View.VISIBLE

                findViewById<RecyclerView>(R.id.category2Recycler).visibility = View.VISIBLE

                commodityCategory1Adapter.resetNotify(bean.data)
            } else {
                closeLoadingDialog()
                showErrorToast(jsonStr, bean)
            }
        }, false)
    }

    /**
     * Calls without a page, such as the one from the second-tier callback, load page 1.
     */
    private fun loadCommodity(page: Int = 1) {
        val categoryId = commodityCategory2Adapter.selectBean?.goodsCateId
        // With no second-tier selection, page 1 only closes the loading dialog and later pages
        // return without a request.
        if (categoryId.isNullOrEmpty()) {
            if (page == 1)
                closeLoadingDialog()
            return
        }
        val pullView = findViewById<PullRecyclerView>(R.id.pullView)

        // The grid is hidden while page 1 loads and shown again only when that page succeeds.
        if (page == 1) pullView.visibility = View.GONE
        val json = HttpConfig.createJsonParams()

        json.addProperty("salesModel", 3)
        json.addProperty("page", page)
        // Pages hold 10 items, and hasNext(page) on the response decides whether more can be
        // loaded.
        json.addProperty("pageSize", 10)
        json.addProperty("cateId", categoryId)

        val call: (Boolean, String) -> Unit = { isSuccess, jsonStr ->
            val bean = JsonUtil.getBean(jsonStr, CommodityBean::class.java)

            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // Page 1 success makes the grid visible, appends the items to the adapter cleared
                // by the category callback and calls loadFinish(true, hasNext(1)).
                if (page == 1)
                    pullView.visibility = View.VISIBLE
                bean.data!!.apply {
                    adapter.addNotify(items)
                    pullView.loadFinish(page == 1, hasNext(page))
                }
            } else {
                // A failed first page leaves the grid hidden and shows a toast, while a failed
                // later page only reports loadError(false) to the pull view.
                if (page == 1) {
                    showErrorToast(jsonStr, bean)
                } else {
                    pullView.loadError(false)
                }
            }
        }

        // Only the first page shows the loading dialog; later pages load without one.
        if (page == 1)
            dialogJsonHttp(true, "https://api.mall-service.example/api/Goods/GetGoodsPageList", json, call)
        else
            jsonHttp("https://api.mall-service.example/api/Goods/GetGoodsPageList", json, call)
    }
}
