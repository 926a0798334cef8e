/*
 * Shows one commodity's detail page. initViews hides the scroll view, wires the click and scroll
 * listeners, then calls loadData. A successful detail response is bound into the views and chains
 * into loadStoreData. Only when the store response also succeeds does the fragment post a
 * CommodityEvent with both results and reveal the content. The coupon, parameter and tax dialogs
 * are built on first use and then reused. Scrolling and the all-reviews button hand off to the
 * host activity, which the code casts to CommodityDetailsUI.
 */
package com.selnotro.b2b.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.support.v4.widget.NestedScrollView
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.fragment.BaseFm
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.strikeLine
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.bigkoo.convenientbanner.ConvenientBanner
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CommodityBannerAdapter
import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.bean.DiscountCoupon
import com.selnotro.b2b.bean.DiscountCouponBean
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.dialog.DiscountCouponDialog
import com.selnotro.b2b.dialog.ProductParamsDialog
import com.selnotro.b2b.dialog.TaxesDialog
import com.selnotro.b2b.enum_.CommodityType
import com.selnotro.b2b.event.CommodityEvent
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.view.CountdownView
import com.selnotro.b2b.view.OverNestedScrollView
import org.greenrobot.eventbus.EventBus

class CommodityFm : BaseFm(), View.OnClickListener {
    /**
     * Read by loadData inside initViews, so setId must be called before the fragment's views are
     * created, or the lateinit access throws.
     */
    private lateinit var id: String
    /**
     * Assigned only when the detail request succeeds with a non-null goodsModel; onClick, the
     * dialogs and bindData all read it afterwards.
     */
    private lateinit var data: CommodityDetailsBean.Data
    private lateinit var banner: ConvenientBanner<CommodityDetailsBean.Picture>
    private lateinit var bannerAdapter: CommodityBannerAdapter

    /**
     * Each dialog is created on first use and kept, so later clicks show the same instance with
     * the data it got the first time.
     */
    private var discountCouponDialog: DiscountCouponDialog? = null
    private var productParamsDialog: ProductParamsDialog? = null
    private var taxesDialog: TaxesDialog? = null

    override fun getLayout() = R.layout.fm_mall_commodity_commodity

    override fun initViews() {
        banner = getView(R.id.banner)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            banner.layoutParams.height = DisplayUtil.dp2px(context, 326f)
        }
        // The content stays hidden until both the detail and the store requests succeed;
        // loadStoreData makes it visible.
        requireView().findViewById<OverNestedScrollView>(R.id.scrollView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvImportTaxes).visibility = View.GONE
        banner.setPageIndicator(
            intArrayOf(
                R.mipmap.icon_banner_check, R.mipmap.icon_banner_checked
            )
        )
        bannerAdapter = CommodityBannerAdapter(context)
        requireView().findViewById<TextView>(R.id.btnDiscountCoupon).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvImportTaxes).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnProductParams).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnAllEvaluate).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btnStore).setOnClickListener(this)
        // Reports the vertical change per scroll event, for example 50 when scrollY goes from 250
        // to 300 and negative when scrolling up; the cast fails unless the host is
        // CommodityDetailsUI.
        requireView().findViewById<OverNestedScrollView>(R.id.scrollView).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                (context as CommodityDetailsUI).setCurrentScroll(scrollY - oldScrollY, true)
            })
        loadData()
    }

    /**
     * Returns this so it can be chained right after construction, before the fragment is attached.
     */
    fun setId(id: String): CommodityFm {
        this.id = id
        return this
    }

    /**
     * Banner auto-paging runs between onResume and onStop, so it does not keep turning while the
     * fragment is not visible.
     */
    override fun onResume() {
        banner.startTurning()
        super.onResume()
    }

    override fun onStop() {
        banner.stopTurning()
        super.onStop()
    }

    /**
     * Each click is matched by comparing the clicked view to a fresh findViewById lookup. For
     * coupons, the first click fetches the list and builds the dialog, and later clicks only
     * reshow it.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<TextView>(R.id.btnDiscountCoupon)) {//优惠券
            if (discountCouponDialog == null) {
                loadDiscountCoupon()
            } else {
                discountCouponDialog?.show()
            }
        } else if (v == requireView().findViewById<TextView>(R.id.tvImportTaxes)) {//进口商品税费
            showTaxesDialog()
        } else if (v == requireView().findViewById<TextView>(R.id.btnProductParams)) {//商品参数
            showProductParamsDialog()
        } else if (v == requireView().findViewById<TextView>(R.id.btnAllEvaluate)) {//查看全部评论
            (context as CommodityDetailsUI).scrollToEvaluate()
        } else if (v == requireView().findViewById<LinearLayout>(R.id.btnStore)) {//进入店铺
            // data.goodsModel is non-null here whenever data has been assigned, because loadData
            // assigns data only after checking it.
            StoreDetailsUI.start(context, data.goodsModel!!.storeId)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun visibleLayout(data: CommodityDetailsBean.Details) {
        // salesModel picks the layout. Group and Sale use the sale panel with a countdown. Booth
        // and Ticket use the other-commodity panel. Any other value keeps the layout's default
        // visibility and fills the three-tier price table.
        when (data.salesModel) {
            CommodityType.Group.type, CommodityType.Sale.type -> {
                requireView().findViewById<LinearLayout>(R.id.otherCommodityLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.commodityLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.saleLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSalePreferentialPrice).text =
                    String.format(getString(R.string.dollar) + data.salesPrice)
                requireView().findViewById<TextView>(R.id.tvSaleOriginalPrice).text = String.format(
                    getString(R.string.dollar) + data.originalPrice
                )
                requireView().findViewById<TextView>(R.id.tvSaleNumber).text = String.format(
                    data.minQuantity + data.unit + context.getString(R.string.mall_qipi)
                )
                strikeLine(requireView().findViewById(R.id.tvSaleOriginalPrice))
                requireView().findViewById<CountdownView>(R.id.countdownView)
                    .setTime(data.currentTime)
            }
            CommodityType.Booth.type -> {
                requireView().findViewById<LinearLayout>(R.id.saleLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.commodityLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.otherCommodityLayout).visibility =
                    View.VISIBLE
                strikeLine(requireView().findViewById(R.id.tvOriginalOther))
                requireView().findViewById<TextView>(R.id.tvPreferentialOther).text =
                    String.format(getString(R.string.dollar) + data.salesPrice)
                requireView().findViewById<TextView>(R.id.tvOriginalOther).text = String.format(
                    getString(R.string.dollar) + data.originalPrice
                )
            }
            // Differs from Booth only in left-aligning the sales count and hiding the address and
            // delivery cost rows.
            CommodityType.Ticket.type -> {
                requireView().findViewById<LinearLayout>(R.id.saleLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.commodityLayout).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.otherCommodityLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvSaleNum).gravity = Gravity.START
                requireView().findViewById<TextView>(R.id.tvAddress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvDeliveryCost).visibility = View.GONE
                strikeLine(requireView().findViewById(R.id.tvOriginalOther))
                requireView().findViewById<TextView>(R.id.tvPreferentialOther).text =
                    String.format(getString(R.string.dollar) + data.salesPrice)
                requireView().findViewById<TextView>(R.id.tvOriginalOther).text = String.format(
                    getString(R.string.dollar) + data.originalPrice
                )
            }
            else -> {
                // Tiers run from smallest to largest order. Row 1 pairs maxPrice with minQuantity,
                // row 2 pairs bePrice with the beAQuantity–beBQuantity range, and row 3 pairs
                // minPrice with at least maxQuantity. For example, beAQuantity "10", beBQuantity
                // "99" and unit "pcs" give "10-99pcs".
                strikeLine(requireView().findViewById(R.id.tvOriginalPrice1))
                strikeLine(requireView().findViewById(R.id.tvOriginalPrice2))
                strikeLine(requireView().findViewById(R.id.tvOriginalPrice3))
                requireView().findViewById<TextView>(R.id.tvPreferentialPrice1).text =
                    getString(R.string.dollar) + data.maxPrice
                requireView().findViewById<TextView>(R.id.tvOriginalPrice1).text =
                    getString(R.string.dollar) + data.maxOriginalPrice
                requireView().findViewById<TextView>(R.id.tvNum1).text =
                    data.minQuantity + data.unit + getStr(R.string.mall_qipi)
                requireView().findViewById<TextView>(R.id.tvPreferentialPrice2).text =
                    getString(R.string.dollar) + data.bePrice
                requireView().findViewById<TextView>(R.id.tvOriginalPrice2).text =
                    getString(R.string.dollar) + data.beOriginalPrice
                requireView().findViewById<TextView>(R.id.tvNum2).text =
                    data.beAQuantity + "-" + data.beBQuantity + data.unit
                requireView().findViewById<TextView>(R.id.tvPreferentialPrice3).text =
                    getString(R.string.dollar) + data.minPrice
                requireView().findViewById<TextView>(R.id.tvOriginalPrice3).text =
                    getString(R.string.dollar) + data.minOriginalPrice
                requireView().findViewById<TextView>(R.id.tvNum3).text =
                    "≥" + data.maxQuantity + data.unit
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(data: CommodityDetailsBean.Details) {
        visibleLayout(data)
        this.data.pictureList?.let {
            banner.setPages(bannerAdapter, it)
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = data.name
        requireView().findViewById<TextView>(R.id.tvIsNoReason).setText(
            if ("1" == data.isNoReason) {
                R.string.mall_fm_commodity_state_true
            } else {
                R.string.mall_fm_commodity_state_false
            }
        )
        requireView().findViewById<TextView>(R.id.tvDeliveryCost).text =
            getString(R.string.mall_fm_commodity_deliver_cost, data.freightAmount ?: "0.00")
        requireView().findViewById<TextView>(R.id.tvSaleNum).text =
            getString(R.string.mall_fm_commodity_sale_cost, data.salesQuantity)
        requireView().findViewById<TextView>(R.id.tvCommentNum).text =
            getString(R.string.mall_fm_commodity_evaluate_cost, data.commentNum)
        // Without a comment, the preview row is hidden and the all-reviews button shows the
        // empty-reviews text instead.
        if (this.data.goodsComment == null) {
            requireView().findViewById<LinearLayout>(R.id.evaluateLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btnAllEvaluate)
                .setText(R.string.mall_fm_commodity_empty_evaluate)
        } else {
            requireView().findViewById<LinearLayout>(R.id.evaluateLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btnAllEvaluate)
                .setText(R.string.mall_fm_commodity_all_evaluate)
            val bean = this.data.goodsComment!!
            requireView().findViewById<TextView>(R.id.tvEvaluate).text =
                String.format(bean.nickName + ":" + bean.contents)
            MallGlideApp.loadOssAvatar(
                context,
                bean.headIcon,
                requireView().findViewById(R.id.ivEvaluateAvatar)
            )
        }
    }

    /**
     * Fills the store card. The address is province immediately followed by city, with no
     * separator.
     */
    private fun bindStoreData(data: StoreDetailsBean.StoreDetails) {
        requireView().findViewById<TextView>(R.id.tvAddress).text =
            String.format(data.province + data.city)
        MallGlideApp.loadOss(
            context,
            data.logo,
            requireView().findViewById(R.id.ivStoreIcon)
        )
        requireView().findViewById<TextView>(R.id.tvStoreName).text = data.storeName
        requireView().findViewById<TextView>(R.id.tvFansNum).text = data.collectionNum.toString()
        requireView().findViewById<TextView>(R.id.tvCommodityNum).text = data.goodsNum
        requireView().findViewById<TextView>(R.id.tvNewCommodityNum).text = data.newGoodsNum
    }

    /**
     * setData is called with no arguments, once, when the dialog is first created.
     */
    private fun showTaxesDialog() {
        if (taxesDialog == null) {
            taxesDialog = TaxesDialog(context)
            taxesDialog!!.setData()
        }
        taxesDialog!!.show()
    }

    private fun showProductParamsDialog() {
        if (productParamsDialog == null) {
            productParamsDialog = ProductParamsDialog(context)
            // The property list is copied into a mutable list, and a null list passes null; later
            // changes to data do not reach an already built dialog.
            productParamsDialog!!.setData(data.propertyList?.toMutableList())
        }
        productParamsDialog!!.show()
    }

    /**
     * Requests the commodity details by id. On failure this callback closes the loading dialog
     * itself. On success it leaves closing to the store request chain.
     */
    private fun loadData() {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("id", id)
        context.dialogJsonHttp(true, HttpConfig.commodityDetails(jsonObject), jsonObject, { success, result ->
            val bean: CommodityDetailsBean? =
                JsonUtil.getBean(result, CommodityDetailsBean::class.java)
            // A response without goodsModel counts as a failure, which keeps data unassigned and
            // protects every later goodsModel!! access.
            if (success && bean != null && bean.httpCheck() && bean.data != null && bean.data!!.goodsModel != null) {
                data = bean.data!!
                bindData(data.goodsModel!!)
                // The store request starts only after data is set, so the CommodityEvent posted
                // later can include it.
                loadStoreData(data.goodsModel!!.storeId)
            } else {
                context.closeLoadingDialog()
                context.showErrorToast(result, bean)
            }
        }, false)
    }

    /**
     * With a null storeId this only closes the loading dialog. The content stays hidden and no
     * CommodityEvent is posted.
     */
    private fun loadStoreData(storeId: String?) {
        if (storeId == null) {
            context.closeLoadingDialog()
            return
        }
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("id", storeId)
        context.dialogJsonHttp(
            true,
            HttpConfig.storeDetails(jsonObject),
            jsonObject
        ) { success, result ->
            val bean: StoreDetailsBean? =
                JsonUtil.getBean(result, StoreDetailsBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                bindStoreData(bean.data!!)
                // Posts both the commodity data and the store details on the default EventBus for
                // any subscriber.
                EventBus.getDefault().post(CommodityEvent(data, bean.data!!))
                requireView().findViewById<OverNestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
            } else {
                context.showErrorToast(result, bean)
            }
        }
    }

    /**
     * Fetches the platform and store coupons for this commodity's store. If both lists are null or
     * empty, it shows a toast and builds no dialog, so discountCouponDialog stays null and the
     * next click requests again.
     */
    private fun loadDiscountCoupon() {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("storeId", data.goodsModel!!.storeId)
        context.dialogJsonHttp(true, HttpConfig.discountCouponList(jsonObject), jsonObject) { success, result ->
            val bean: DiscountCouponBean? =
                JsonUtil.getBean(result, DiscountCouponBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.data != null) {
                if ((bean.data!!.platformList.isNullOrEmpty()) && (bean.data!!.storeList.isNullOrEmpty())) {
                    context.showToast(R.string.mall_dialog_commodity_discount_coupon_empty)
                    return@dialogJsonHttp
                }
                // makeDiscountCoupon is passed as a function reference, so the dialog calls back
                // into this fragment when a coupon is claimed.
                discountCouponDialog = DiscountCouponDialog(context, ::makeDiscountCoupon)
                discountCouponDialog!!.setCouponData(bean.data!!.platformList, bean.data!!.storeList)
                discountCouponDialog!!.show()
            } else {
                context.showErrorToast(result, bean)
            }
        }
    }

    /**
     * Claims one coupon by its couponId; a null coupon sends a null id. On success it marks the
     * coupon locally with isReceive "1" and refreshes the open dialog instead of reloading the
     * list, then shows the server's message.
     */
    fun makeDiscountCoupon(coupon: DiscountCoupon?) {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("id", coupon?.couponId)
        context.dialogJsonHttp(true, HttpConfig.makeDiscountCoupon(jsonObject), jsonObject) { success, result ->
            val bean: BaseBean? =
                JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                coupon?.isReceive = "1"
                discountCouponDialog?.refresh()
                context.showToast(bean.getMessage())
            } else {
                context.showErrorToast(result, bean)
            }
        }
    }
}
