/*
 * Runs the mall home screen: a two-column product grid under a header with a banner and sale and
 * group-buy tiles, plus title-bar buttons for QR scan, cart, search and city choice. Data loads as
 * a chain of requests: an optional city list, then the banner, then the header tiles, then one
 * page of recommended products. Each step starts the next only on success, and any failure ends
 * the chain by clearing loadingHelper.isLoading. The cached city list and the Baidu location
 * listener together choose the current city. A posted City event cancels this fragment's requests
 * and restarts the chain; initViews must run first because it sets every lateinit field.
 */
package com.selnotro.b2b.fragment

import android.Manifest
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.config.baidu.LocationManager
import com.base.library.config.decoration.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.dialog.MessageDialog
import com.base.library.fragment.BaseFm
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.permission.PermissionHandler
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.base.library.view.HomeTabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.HomeCommodityAdapter
import com.selnotro.b2b.adapter.MallBannerAdapter
import com.selnotro.b2b.bean.BannerBean
import com.selnotro.b2b.bean.City
import com.selnotro.b2b.bean.CityBean
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.bean.HomeHeaderBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.CitiesListUI
import com.selnotro.b2b.ui.GroupBuyingUI
import com.selnotro.b2b.ui.QrCodeUI
import com.selnotro.b2b.ui.SearchMatchingUI
import com.selnotro.b2b.ui.ShopCarUI
import com.selnotro.b2b.ui.TodaySaleUI

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 商城首页
 */
class HomeHomeFm : BaseFm(), View.OnClickListener {
    override fun getLayout() = R.layout.fm_mall_home_home
    private lateinit var loadingHelper: LoadingHelper
    private lateinit var adapter: HomeCommodityAdapter
    private lateinit var headerHolder: RecyclerHolder
    private lateinit var bannerAdapter: MallBannerAdapter
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    private lateinit var locationManager: LocationManager
    private var cities: List<City>? = null
    /**
     * Compares the located city name with each cached city's areaName. A match is adopted silently
     * when no city or no areaId is set yet. It is ignored when the areaId is unchanged. Otherwise
     * the user is asked in a dialog before switching.
     */
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            // A fix without a city name is skipped and location keeps running, so the first fix
            // that has a name is the one that stops the manager and decides.
            if (bdLocation.city.isNullOrEmpty()) return
            locationManager.stop()
            // cities is set before any call to locationManager.start, both from preferences in
            // initViews and in loadCities. If several cities share the located name, each one runs
            // through the branches below.
            cities!!.forEach { city ->
                if (city.areaName == bdLocation.city) {
                    when {
                        MyApplication.city == null -> {
                            MyApplication.instance().cityChange(city)
                        }
                        MyApplication.city!!.areaId == null -> {
                            MyApplication.instance().cityChange(city)
                        }
                        MyApplication.city!!.areaId == city.areaId -> {
                            //和上次一样
                        }
                        else -> {
                            //弹窗
                            MessageDialog(context).apply {
                                setConfirmClick(View.OnClickListener {
                                    MyApplication.instance().cityChange(city)
                                })
                                setMessage(getString(
                                        R.string.fm_home_city_change,
                                        bdLocation.city
                                ))
                            }.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads on tab selection only when nothing is loading and no load has reached the product
     * step. A failed first load is retried when the tab is chosen again, while a loaded page is
     * left as it is.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (loadingHelper.isLoading || loadingHelper.isSuccess) return
        loadingHelper.showLoadingView()
        loadData(false, true)
    }

    override fun initViews() {
        val titleBar = requireView().findViewById<AppBarLayout>(R.id.titleBar)
        initStatusBarHeight(titleBar)

        // Reads the platform's status_bar_height dimension. Below KitKat the margin stays 0 and
        // the title image is not shifted.
        val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            context.resources.getDimensionPixelSize(resourceId)//通知栏高度
        } else {
            0
        }
        //适配了状态栏的位置
        val statusBarAdaptParams = (requireView().findViewById<RelativeLayout>(R.id.titleImageLayout).layoutParams as CoordinatorLayout.LayoutParams).apply {
            topMargin = statusBarHeight
        }
        requireView().findViewById<RelativeLayout>(R.id.titleImageLayout).apply {
            layoutParams = statusBarAdaptParams
        }

        locationManager = LocationManager(context, locationListener)
        val loadingLayout = getView<View>(R.id.loadingLayout)
        // LoadingHelper switches the screen between loadingLayout and the pull view, and also
        // carries the isLoading and isSuccess flags used as guards.
        loadingHelper = LoadingHelper(loadingLayout, requireView().findViewById<PullRecyclerView>(R.id.pullView))
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        // 7dp in pixels, used for both the horizontal and the vertical gap between grid cells.
        val decorationWidth = DisplayUtil.dp2px(context, 7F)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(
                GridDecoration(context).setDivider(decorationWidth, decorationWidth)
        )
        // Inflated with the recycler as parent but not attached, so its layout params resolve
        // before it is added as a header view.
        val headerView = LayoutInflater.from(context).inflate(
                R.layout.header_mall_fm_home,
                requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                false
        )
        headerHolder = RecyclerHolder(headerView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(headerHolder.itemView)

        adapter = HomeCommodityAdapter(context)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).adapter = adapter
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(pullRefresh = true, pullLoadMore = true)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).pullListener = object : PullRecyclerView.PullListener {
            // A pull-to-refresh reruns the whole chain (banner, header, then product page 1).
            // Load-more fetches only the product page the view passes in.
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                if (isRefresh) {
                    loadData(true, isRefresh)
                } else {
                    loadRecommendCommodity(true, isRefresh, page)
                }
            }
        }

        //Banner
        banner = headerHolder.getView(R.id.banner)
        // Turns off nested scrolling on the banner's inner pager list so it does not take part in
        // the outer list's vertical scrolling.
        banner.findViewById<RecyclerView>(R.id.cbLoopViewPager).isNestedScrollingEnabled = false
        // ConvenientBanner takes the indicator images as unselected, then selected.
        banner.setPageIndicator(intArrayOf(R.mipmap.icon_banner_check, R.mipmap.icon_banner_checked))
        bannerAdapter = MallBannerAdapter(context)

        requireView().findViewById<ImageView>(R.id.ivQrCode).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivShopCar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnSearch).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddress).setOnClickListener(this)

        //缓存取区域信息
        val citiesJson = PreferenceUtils.getPrefString(context, "Cities")
        val cityBean: CityBean? = JsonUtil.getBean(citiesJson, CityBean::class.java)
        cities = cityBean?.data
        MyApplication.city?.let {
            requireView().findViewById<TextView>(R.id.tvAddress).text = it.areaName
        }
        // Paired with the unregister in onDestroy; without it cityChangeEvent would never receive
        // City events.
        EventBus.getDefault().register(this)
        loadingHelper.showLoadingView()
        // checkCity is true only for this first load, so only this load may fetch the city list
        // and start location.
        loadData(false, true, true)
    }

    /**
     * The banner auto-scrolls only while the fragment is visible: it starts in onResume and stops
     * in onStop.
     */
    override fun onResume() {
        banner.startTurning()
        super.onResume()
    }

    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        locationManager.stop()
        super.onDestroy()
    }

    /**
     * Fills the title, subtitle and image of one header tile per call. Each list that is present
     * is read at indexes 0 to 2, so it needs at least three items.
     */
    private fun onBindHeaderHolder(data: HomeHeaderBean.Data) {
        val binder = { layout: Int, title: Int, desc: Int, img: Int, commodity: HomeHeaderBean.Commodity ->
            headerHolder.setText(title, commodity.title)
            headerHolder.setText(desc, commodity.subTitle)
            MallGlideApp.loadOss(context, commodity.picture, headerHolder.getView<ImageView>(img))
        }
        data.specialList?.let {
            binder.invoke(R.id.saleLayout1, R.id.tvSaleTitle1, R.id.tvSaleDesc1, R.id.ivSale1, it[0])
            binder.invoke(R.id.saleLayout2, R.id.tvSaleTitle2, R.id.tvSaleDesc2, R.id.ivSale2, it[1])
            binder.invoke(R.id.saleLayout3, R.id.tvSaleTitle3, R.id.tvSaleDesc3, R.id.ivSale3, it[2])
        }
        data.groupList?.let {
            binder.invoke(R.id.groupBuyLayout1, R.id.tvGroupBuyTitle1, R.id.tvGroupBuyDesc1, R.id.ivGroupBuy1, it[0])
            binder.invoke(R.id.groupBuyLayout2, R.id.tvGroupBuyTitle2, R.id.tvGroupBuyDesc2, R.id.ivGroupBuy2, it[1])
            binder.invoke(R.id.groupBuyLayout3, R.id.tvGroupBuyTitle3, R.id.tvGroupBuyDesc3, R.id.ivGroupBuy3, it[2])
        }

        // The click listeners are set again on every header bind; each one opens the matching sale
        // or group-buy screen.
        headerHolder.setOnClickListener(R.id.topSaleLayout, OnMultiClickListener {
            context.openUI(TodaySaleUI::class.java)
        })
        headerHolder.setOnClickListener(R.id.topGroupBuyLayout, OnMultiClickListener {
            context.openUI(GroupBuyingUI::class.java)
        })
        headerHolder.setOnClickListener(R.id.btnTodaySale, OnMultiClickListener {
            context.openUI(TodaySaleUI::class.java)
        })
        headerHolder.setOnClickListener(R.id.btnGroupBuying, OnMultiClickListener {
            context.openUI(GroupBuyingUI::class.java)
        })
    }

    /**
     * Finds the clicked view by comparing it with fresh lookups of the four title-bar views; any
     * other view does nothing.
     */
    override fun onClick(v: View) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.ivQrCode) -> {
                //二维码
                context.requestPermission(arrayOf(Manifest.permission.CAMERA), object : PermissionHandler() {
                    override fun onGranted() {
                        context.openUI(QrCodeUI::class.java)
                    }
                })
            }
            requireView().findViewById<ImageView>(R.id.ivShopCar) -> {
                //购物车
                context.openUI(ShopCarUI::class.java)
            }
            requireView().findViewById<TextView>(R.id.tvAddress) -> {
                //地址选择
                context.openUI(CitiesListUI::class.java)
            }
            requireView().findViewById<TextView>(R.id.btnSearch) -> {
                //搜索
                context.openUI(SearchMatchingUI::class.java)
            }
        }
    }

    /**
     * Handles a posted City. It stops location so a late fix cannot override the choice, and it
     * cancels requests tagged with this fragment so callbacks for the old city never run. It
     * clears both loading flags and reloads without checkCity.
     */
    @Subscribe
    fun cityChangeEvent(city: City) {
        locationManager.stop()
        requireView().findViewById<TextView>(R.id.tvAddress).text = city.areaName
        HttpManager.cancelHttpWithTag(this)
        loadingHelper.let {
            it.isLoading = false
            it.isSuccess = false
            it.showLoadingView()
        }
        loadData(false, true)
    }

    /**
     * isPull marks a load started by the pull view, whose errors are reported back to that view. A
     * non-pull load clears the list first and falls back to the content view. isRefresh chooses
     * between replacing the product list and appending to it.
     */
    private fun loadData(isPull: Boolean, isRefresh: Boolean, checkCity: Boolean = false) {
        if (!isPull) adapter.resetNotify(null)

        loadingHelper.isLoading = true
        // With checkCity and no cached list, cities are fetched first and location starts after
        // they arrive. With a cached list, location starts at once, alongside the banner request.
        if (checkCity && cities == null) {
            loadCities(isPull, isRefresh)
        } else {
            if (checkCity) locationManager.start()
            loadBanner(isPull, isRefresh)
        }
    }

    private fun loadCities(isPull: Boolean, isRefresh: Boolean) {
        HttpManager.httpJsonRequest(this, HttpConfig.GetCity, JsonObject(), object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                val cityBean: CityBean? = JsonUtil.getBean(result, CityBean::class.java)
                // The step fails on a failed request, a body that won't parse, a failed httpCheck
                // or missing data; every step in the chain uses this same test.
                if (!success || cityBean == null || !cityBean.httpCheck() || cityBean.data == null) {
                    loadingHelper.isLoading = false
                    if (isPull) {
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    } else {
                        // A non-pull load that fails still switches to the content view, showing
                        // whatever was bound before the failure.
                        loadingHelper.showContentView()
                    }
                    return
                }

                //缓存区域信息
                PreferenceUtils.setPrefString(context, "Cities", result)
                cities = cityBean.data

                //开启定位
                locationManager.start()
                loadBanner(isPull, isRefresh)
            }
        })
    }

    private fun loadBanner(isPull: Boolean, isRefresh: Boolean) {
        val httpParams = HttpConfig.createJsonParams().apply {
            addProperty("bannerCate", 1)
        }
        HttpManager.httpJsonRequest(this, HttpConfig.GetBanner, httpParams, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                val bannerBean: BannerBean? = JsonUtil.getBean(result, BannerBean::class.java)
                if (!success || bannerBean == null || !bannerBean.httpCheck() || bannerBean.data == null) {
                    loadingHelper.isLoading = false
                    if (isPull) {
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    } else {
                        loadingHelper.showContentView()
                    }
                    return
                }
                //设置banner
                banner.setPages(bannerAdapter, bannerBean.data!!)
                // The header request starts only after the banner has been set, which keeps the
                // chain in order.
                loadHeaderData(isPull, isRefresh)
            }
        })
    }

    private fun loadHeaderData(isPull: Boolean, isRefresh: Boolean) {
        val httpParams = HttpConfig.createJsonParams()
        HttpManager.httpJsonRequest(this, HttpConfig.GetHomeHeader, httpParams, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                val header: HomeHeaderBean? = JsonUtil.getBean(result, HomeHeaderBean::class.java)
                if (!success || header == null || !header.httpCheck() || header.data == null) {
                    loadingHelper.isLoading = false
                    if (isPull) {
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    } else {
                        loadingHelper.showContentView()
                    }
                    return
                }

                //解析header
                onBindHeaderHolder(header.data!!)

                //继续加载数据
                loadRecommendCommodity(isPull, isRefresh)
            }
        })
    }

    /**
     * 加载推荐商品列表
     */
    private fun loadRecommendCommodity(isPull: Boolean, isRefresh: Boolean, page: Int = 1) {
        // page is 1 when called from the chain, or the page number from the pull view on
        // load-more; each page asks for 10 items.
        val httpParams = HttpConfig.createJsonParams().apply {
            addProperty("page", page)
            addProperty("pageSize", 10)
        }
        HttpManager.httpJsonRequest(this, HttpConfig.RecommendCommodity, httpParams, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                // As the last step of the chain, this clears the loading state and shows the
                // content before the result is checked. Its errors always go to the pull view,
                // even when isPull is false.
                loadingHelper.isLoading = false
                if (!isPull) loadingHelper.showContentView()

                //加载数据
                val commodityBean: CommodityBean? = JsonUtil.getBean(result, CommodityBean::class.java)
                if (!success || commodityBean == null || !commodityBean.httpCheck() || commodityBean.data == null) {
                    requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
                    return
                }
                // isSuccess is set only here, so onSelect skips reloading only once a product page
                // has arrived.
                loadingHelper.isSuccess = true
                // A refresh replaces the adapter's items; a load-more appends the new page after
                // those already shown.
                if (isRefresh) {
                    adapter.resetNotify(commodityBean.data!!.items)
                } else {
                    adapter.addNotify(commodityBean.data!!.items)
                }
                // Tells the pull view the refresh or load-more has finished, passing
                // commodityBean.data.hasNext(page) for the current page.
                requireView().findViewById<PullRecyclerView>(R.id.pullView).loadFinish(
                        isRefresh, commodityBean.data!!.hasNext(page), true
                )

            }
        })
    }
}
