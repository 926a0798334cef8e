/*
 * Shows a store's home page inside a tab: a pull-to-refresh grid topped by a banner, a coupon
 * strip and seven fixed product slots, followed by goods groups drawn by StoreHomeAdapter.
 * initViews builds the grid and all header views, then calls onSelect, which starts loadData
 * unless a request is running or one has already succeeded. setData must run before the first
 * load, because store is lateinit and its storeId is sent with the request. One store-index
 * response fills everything: the group named "Default" is taken out of the goods list and spread
 * over the slots by position 0–15, and the remaining groups go to the adapter. Coupon taps call
 * makeDiscountCoupon.
 */
package com.selnotro.b2b.fragment

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.base.library.getErrorMsg
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener
import com.base.library.config.decoration.ExpandableDecoration
import com.base.library.config.decoration.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.MallBannerAdapter
import com.selnotro.b2b.adapter.StoreHomeAdapter
import com.selnotro.b2b.adapter.StoreHomeCouponAdapter
import com.selnotro.b2b.bean.BannerBean
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.bean.DiscountCoupon
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.bean.StoreHomeBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.CommodityDetailsUI

class StoreHomeFm : BaseFm() {

    private val layout = R.layout.fm_mall_store_home
    override fun getLayout(): Int {
        return layout
    }

    /**
     * isLoading is true while a request is out, and isSuccess turns true once content is shown;
     * together they stop onSelect from sending duplicate requests or reloading after a success.
     */
    private var isLoading = false
    private var isSuccess = false
    /**
     * Runs on tab selection, from initViews and from the failure view's reload; after a failure
     * isLoading is false and isSuccess stays false, so the guard lets the retry through.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (isLoading || isSuccess) {
            return
        }
        loadingHelper.showLoadingView()
        loadData()
    }

    private lateinit var store: StoreDetailsBean.StoreDetails
    private lateinit var loadingHelper: LoadingHelper
    private lateinit var adapter: StoreHomeAdapter
    /**
     * Returns this so it can be chained when the fragment is created; it must run before the first
     * load or reading store throws.
     */
    fun setData(store: StoreDetailsBean.StoreDetails): StoreHomeFm {
        this.store = store
        return this
    }

    override fun initViews() {
        // LoadingHelper switches the screen between loading, failure and content views over
        // pullView; reload goes through onSelect so the same in-flight guard applies.
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), requireView().findViewById(R.id.pullView), object : LoadingHelper.ReloadListener() {
            override fun reload() {
                onSelect(0)
            }
        })
        //分组
        val homeLayoutManager = GridLayoutManager(context, 2)
        // A group row takes both spans and every other row takes one, so goods sit two per row
        // under full-width titles; adapter is only read when the lookup runs, and it is assigned
        // later in this method.
        homeLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isGroupPosition(position)) {
                    homeLayoutManager.spanCount  //占据整行
                } else {
                    1
                }
            }
        }
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = homeLayoutManager

        addHeader()
        //分割线
        val dividerOffset = DisplayUtil.dp2px(context, 5f)

        // The same 5dp offset is passed for both divider arguments.
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(ExpandableDecoration(context).setDivider(dividerOffset, dividerOffset))
        adapter = StoreHomeAdapter(context)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter)
        // The first load starts as soon as the views exist.
        onSelect(0)

    }

    /**
     * These header views are built once in addHeader and reused by every bind in loadData.
     */
    private lateinit var banner: ConvenientBanner<BannerBean.Banner>
    private lateinit var bannerAdapter: MallBannerAdapter
    private lateinit var couponView: View
    private lateinit var couponAdapter: StoreHomeCouponAdapter
    private lateinit var bannerView: View
    private lateinit var modelHolder1: RecyclerHolder
    private lateinit var modelHolder2: RecyclerHolder
    private lateinit var modelHolder3: RecyclerHolder
    private lateinit var modelHolder4: RecyclerHolder
    private lateinit var modelHolder5: RecyclerHolder
    private lateinit var modelHolder6: RecyclerHolder
    private lateinit var modelHolder7: RecyclerHolder
    private fun addHeader() {
        val layoutInflater = LayoutInflater.from(context)
        bannerView = layoutInflater
                .inflate(
                        R.layout.header_mall_banner,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        banner = bannerView.findViewById(R.id.banner)
        // The banner's inner RecyclerView does its own horizontal paging; nested scrolling is
        // turned off so it does not join the outer list's scrolling.
        val cbLoopViewPager = banner.findViewById<RecyclerView>(R.id.cbLoopViewPager)
        //关闭轮播的嵌套滑动
        cbLoopViewPager.isNestedScrollingEnabled = false
        banner.setPageIndicator(intArrayOf(R.mipmap.icon_banner_check, R.mipmap.icon_banner_checked))
        bannerAdapter = MallBannerAdapter(context)

        couponView = LayoutInflater.from(context).inflate(
                R.layout.item_mall_store_home_coupon,
                requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                false
        )
        // Each coupon item calls back into makeDiscountCoupon; three coupons fit per row.
        couponAdapter = StoreHomeCouponAdapter(context, this::makeDiscountCoupon)
        val couponRecycler = couponView.findViewById<RecyclerView>(R.id.recycler)
        couponRecycler.layoutManager = GridLayoutManager(context, 3)
        couponRecycler.isNestedScrollingEnabled = false
        //分割线
        val dividerOffset = DisplayUtil.dp2px(context, 5f)
        couponRecycler.addItemDecoration(GridDecoration(context).setDivider(dividerOffset, dividerOffset))
        couponRecycler.adapter = couponAdapter

        // Each slot layout is inflated against the list for layout params but not attached, since
        // addHeaderView attaches it below.
        modelHolder1 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model1,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder2 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model2,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder3 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model3,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder4 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model4,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder5 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model5,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder6 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model6,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        modelHolder7 = RecyclerHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.item_mall_store_model7,
                        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView,
                        false
                )
        )
        // Headers appear above the adapter rows in the order they are added: banner, coupons, then
        // slots 1 to 7.
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(bannerView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(couponView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder1.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder2.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder3.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder4.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder5.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder6.itemView)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(modelHolder7.itemView)
    }

    /**
     * Holds the goods of the "Default" group, or null when the response has no goods groups.
     */
    private var modelCommodity: List<Commodity>? = null
    /**
     * Returns null for a null or empty list or an index past the end; with 5 goods, slots 0–4 get
     * items and 5–15 get null.
     */
    private fun getModelCommodity(position: Int): Commodity? {
        if (modelCommodity == null || modelCommodity!!.isEmpty() || position >= modelCommodity!!.size) {
            return null
        }
        return modelCommodity!![position]
    }
    /**
     * A null item still binds: the name and price become empty text and taps on the slot do
     * nothing.
     */
    private fun onBindOneGoods(holder: RecyclerHolder, modelIndex: Int) {
        val item = getModelCommodity(modelIndex)
        MallGlideApp.loadOss(context, item?.picture, holder.getView<ImageView>(R.id.ivIcon))
        val name = item?.name ?: ""
        holder.setText(R.id.tvName, name)
        // The price is the R.string.dollar text followed by salesPrice, or empty when there is no
        // item.
        holder.setText(R.id.tvPrice, item?.let { context.getString(R.string.dollar) + it.salesPrice } ?: "")
        bindCommodityClick(holder.getView(R.id.btnCommodity1), item)
    }

    /**
     * Builds on onBindOneGoods and adds the second position to the same holder.
     */
    private fun onBindTwoGoods(holder: RecyclerHolder, modelIndex: Int, modelIndex2: Int) {
        onBindOneGoods(holder, modelIndex)
        val item2 = getModelCommodity(modelIndex2)
        MallGlideApp.loadOss(context, item2?.picture, holder.getView<ImageView>(R.id.ivIcon2))
        val name2 = item2?.name ?: ""
        holder.setText(R.id.tvName2, name2)
        holder.setText(R.id.tvPrice2, item2?.let { context.getString(R.string.dollar) + it.salesPrice } ?: "")
        bindCommodityClick(holder.getView(R.id.btnCommodity2), item2)
    }

    /**
     * Builds on onBindTwoGoods, so all three positions bind in one call.
     */
    private fun onBindThreeGoods(holder: RecyclerHolder, modelIndex: Int, modelIndex2: Int, modelIndex3: Int) {
        onBindTwoGoods(holder, modelIndex, modelIndex2)
        val item3 = getModelCommodity(modelIndex3)
        MallGlideApp.loadOss(context, item3?.picture, holder.getView<ImageView>(R.id.ivIcon3))
        val name3 = item3?.name ?: ""
        holder.setText(R.id.tvName3, name3)
        holder.setText(R.id.tvPrice3, item3?.let { context.getString(R.string.dollar) + it.salesPrice } ?: "")
        bindCommodityClick(holder.getView(R.id.btnCommodity3), item3)
    }

    private fun bindCommodityClick(view: View, bean: Commodity?) {
        // The listener is set again on every bind so it holds the current item; a null item makes
        // the tap a no-op.
        view.setOnClickListener(OnMultiClickListener {
            if (bean == null) {
                return@OnMultiClickListener
            }
            CommodityDetailsUI.start(context, bean.goodsId)
        })
    }

    /**
     * Sends the store's id to the store-index endpoint and builds the whole page from the reply.
     */
    fun loadData() {
        isLoading = true
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", store.storeId)
        context.jsonHttp("https://api.mall.example/api/StoreGoods/GetStoreIndex", params, { isSucceed: Boolean, result: String ->
            isLoading = false
            // The reply is parsed before the success check, so a body that fails to parse gives
            // null and counts as a failure.
            val basicResponse = JsonUtil.getBean(result, StoreHomeBean::class.java)
            // Network failure, an unparsable body, a failed httpCheck or missing data all lead to
            // the failure view, with a message built from the raw result.
            if (!isSucceed || basicResponse == null || !basicResponse.httpCheck() || basicResponse.data == null) {
                loadingHelper.showFailureView(context.getErrorMsg(result, basicResponse))
                return@jsonHttp
            }
            // Set before any view is filled, so later tab selections never reload this page.
            isSuccess = true
            loadingHelper.showContentView()
            //banner
            if (basicResponse.data.indexBanner.isNullOrEmpty()) {
                bannerView.visibility = View.GONE
            } else {
                bannerView.visibility = View.VISIBLE
                banner.setPages(bannerAdapter, basicResponse.data.indexBanner)
            }
            //优惠券
            if (basicResponse.data.indexCoupon.isNullOrEmpty()) {
                couponView.visibility = View.GONE
            } else {
                couponView.visibility = View.VISIBLE
                couponAdapter.resetNotify(basicResponse.data.indexCoupon)
            }
            // With no goods groups the slots are cleared; if groups exist but none is named
            // "Default", modelCommodity keeps its earlier value.
            if (basicResponse.data.indexGoodsList == null || basicResponse.data.indexGoodsList.isEmpty()) {
                modelCommodity = null
            } else {
                for (i in 0 until basicResponse.data.indexGoodsList.size) {
                    //默认
                    if (basicResponse.data.indexGoodsList[i].cateName == "Default") {
                        // removeAt takes the group out so the adapter does not show it a second
                        // time; the break is needed because the loop's range was fixed before the
                        // removal, so going on would read past the shortened list.
                        modelCommodity = basicResponse.data.indexGoodsList.removeAt(i).goodsList
                        break
                    }
                }
            }
            //Default模板
            onBindOneGoods(modelHolder1,  0)
            onBindTwoGoods(modelHolder2, 1, 2)
            onBindTwoGoods(modelHolder3, 3, 4)
            onBindTwoGoods(modelHolder4, 5, 6)
            onBindThreeGoods(modelHolder5, 7, 8, 9)
            onBindThreeGoods(modelHolder6, 10, 11, 12)
            onBindThreeGoods(modelHolder7, 13, 14, 15)
            // Gets the list without the "Default" group, so each remaining group gets a full-width
            // title row and two-column goods.
            adapter.resetNotify(basicResponse.data.indexGoodsList)
        }
        )
    }

    /**
     * Claims a coupon by posting its couponId to the address HttpConfig.makeDiscountCoupon builds,
     * with true passed as the first argument of dialogJsonHttp.
     */
    private fun makeDiscountCoupon(coupon: DiscountCoupon) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", coupon.couponId)
        context.dialogJsonHttp(
                true, HttpConfig.makeDiscountCoupon(params), params, { isSucceed: Boolean, result: String ->
            val basicResponse = JsonUtil.getBean(result, BaseBean::class.java)
            // On success the server's message is shown as a toast; on failure the error toast gets
            // the raw result and the parsed bean, and in both cases the coupon list is left as it
            // was.
            if (!isSucceed || basicResponse == null || !basicResponse.httpCheck()) {
                context.showErrorToast(result, basicResponse)
            } else {
                context.showToast(basicResponse.getMessage())
            }
        }
        )
    }
}
