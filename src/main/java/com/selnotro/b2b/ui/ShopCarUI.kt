/*
 * Shows the shopping cart. It loads the cart from the server into a ShopCarAdapter and keeps the
 * bottom bar (select-all, total price, pay) in step with it through the helper passed to that
 * adapter. Swiping a commodity row reveals a delete action that removes the item on the server and
 * then in the adapter. Paying sends the selected cart ids to create an order and opens
 * OrderConfirmUI with the returned order id. A store's coupon request loads that store's coupons
 * into a reused DiscountCouponDialog, and the coupon picked there is sent back to the server.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.bean.BaseBean
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.ShopCarAdapter
import com.selnotro.b2b.bean.CreateOrderBean
import com.selnotro.b2b.bean.DiscountCoupon
import com.selnotro.b2b.bean.DiscountCouponBean
import com.selnotro.b2b.bean.ShopCarBean
import com.selnotro.b2b.dialog.DiscountCouponDialog
import com.selnotro.b2b.http.HttpConfig
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener

class ShopCarUI : MallFullActionbarUI(), View.OnClickListener {

    private val swipeCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, viewType: Int) {
            // Only commodity rows (bodyType) get a right-side delete item. Store header rows get
            // an empty menu and cannot be swiped to delete.
            if (ShopCarAdapter.bodyType == viewType) {
                // 75dp is converted to pixels so the delete button keeps the same physical width
                // on every screen density.
                val width = DisplayUtil.dp2px(this@ShopCarUI, 75f)
                SwipeMenuItem(this@ShopCarUI).apply {
                    setWidth(width)
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    setBackgroundColorResource(R.color.c_f81231)
                    setText(R.string.delete)
                    setTextColorResource(android.R.color.white)
                    setTextSize(18)
                    swipeRightMenu.addMenuItem(this)
                }
            }
        }
    }

    /**
     * Created lazily the first time a non-empty coupon list arrives, then reused for later stores.
     */
    private var discountCouponDialog: DiscountCouponDialog? = null

    private lateinit var adapter: ShopCarAdapter
    private lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_shop_car)

        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, getString(R.string.mall_ui_shopCar_title))
        titleHelper.showActionBarLine(true)

        // The pay bar stays hidden until loaded data or an adapter selection callback shows it, so
        // an empty or not-yet-loaded cart shows no bar.
        findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.GONE
        findViewById<TextView>(R.id.btnAllSelect).setOnClickListener(this)
        findViewById<TextView>(R.id.btnGoPay).setOnClickListener(this)

        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        // The pull view is given as parent only for layout params; attachToRoot is false because
        // setAdapter below takes the view as the list's empty view.
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false)
        tvMessage = emptyView.findViewById<View>(R.id.tvMessage) as TextView

        adapter = ShopCarAdapter(this, object : ShopCarAdapter.ShopCarHelper {
            override fun selectChange(allSelect: Boolean, totalPrice: String) {
                // Visibility is recomputed from the adapter's item count on every callback, so
                // deleting the last row hides the bar again.
                findViewById<LinearLayout>(R.id.bottomLayout).visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.btnAllSelect).isSelected = allSelect
                // The displayed total is the dollar string resource followed by the price text
                // exactly as the adapter supplies it.
                findViewById<TextView>(R.id.tvTotalPrice).text = String.format(getString(R.string.dollar) + totalPrice)
            }

            override fun makeDiscountCoupon(storeId: String) {
                loadDiscountCoupon(storeId)
            }

        })
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.setSwipeMenuCreator(swipeCreator)
        // The menu is closed before deleting so it does not stay open on a row that is about to
        // change; the row is found by its adapter position at click time.
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.setSwipeMenuItemClickListener(object : SwipeMenuItemClickListener {
            override fun onItemClick(menuBridge: SwipeMenuBridge) {
                menuBridge.closeMenu()
                delete(menuBridge.adapterPosition)
            }
        })
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, emptyView)

        loadData(false)
    }

    override fun onClick(v: View) {
        // Both buttons share this listener, so the clicked view is compared against each button to
        // pick the branch.
        if (v == findViewById<TextView>(R.id.btnAllSelect)) {
            // The button's own selected state is toggled first, and that new state is then pushed
            // to the adapter to select or clear every row.
            v.isSelected = !v.isSelected
            adapter.allSelect(v.isSelected)
        } else if (v == findViewById<TextView>(R.id.btnGoPay)) {
            val ids = adapter.getSelectIds()
            // With nothing selected, a toast is shown and no request is made.
            if (ids.isEmpty()) {
                showToast(R.string.mall_ui_shop_car_select_empty)
                return
            }

            val param = HttpConfig.createJsonParams()
            param.addProperty("cartsIds", ids)
            dialogJsonHttp(true, HttpConfig.orderFromShoppingCar(param), param, { isSucceed: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, CreateOrderBean::class.java)
                // The order screen opens only when the request succeeded, the body parsed, the
                // server check passed and data is present; any other case shows an error built
                // from the raw result and the parsed bean, which may be null.
                if (isSucceed && bean != null && bean.httpCheck() && bean.data != null) {
                    val intent = Intent(this@ShopCarUI, OrderConfirmUI::class.java)
                    intent.putExtra("ID", bean.data!!.orderId)
                    startActivity(intent)
                } else {
                    showErrorToast(result, bean)
                }
            })
        }
    }

    /**
     * With isPull true the list reloads without the blocking dialog; this screen only calls it
     * with false.
     */
    private fun loadData(isPull: Boolean) {
        val param = HttpConfig.createJsonParams()
        val proc = fun(isSucceed: Boolean, result: String) {
            val bean = JsonUtil.getBean(result, ShopCarBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck()) {
                // A non-empty list shows the bar; an empty one leaves the bar's visibility
                // unchanged.
                if (!bean.data.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.bottomLayout).visibility = View.VISIBLE
                }
                adapter.resetNotify(bean.data)
            } else {
                showErrorToast(result, bean)
            }
        }
        if (isPull) {
            jsonHttp(HttpConfig.shopCarList(param), param, proc)
        } else {
            dialogJsonHttp(true, HttpConfig.shopCarList(param), param, proc)
        }
    }

    private fun delete(position: Int) {
        // The cart id is read before the request, so the adapter later removes the item by that id
        // rather than by a position that may have changed.
        val cartsId = adapter.getCarCommodity(position).cartsId
        val param = HttpConfig.createJsonParams()
        param.addProperty("cartsId", cartsId)
        dialogJsonHttp(true, HttpConfig.delShopCar(param), param, { isSucceed: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck()) {
                adapter.delCarCommodity(cartsId!!)
            } else {
                showErrorToast(result, bean)
            }
        })
    }

    /**
     * Called from the adapter's coupon callback with the store whose coupons were requested.
     */
    private fun loadDiscountCoupon(storeId: String) {
        val param = HttpConfig.createJsonParams()
        param.addProperty("storeId", storeId)
        dialogJsonHttp(true, HttpConfig.discountCouponList(param), param, { isSucceed: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, DiscountCouponBean::class.java)
            if (isSucceed && bean != null && bean.httpCheck() && bean.data != null) {
                // An empty or missing store list shows a toast instead of the dialog.
                if (!bean.data!!.storeList.isNullOrEmpty()) {
                    if (discountCouponDialog == null) {
                        discountCouponDialog = DiscountCouponDialog(this, fun(coupon: DiscountCoupon?) {
                            makeDiscountCoupon(coupon)
                        })
                    }
                    // Each call replaces the dialog's data with the latest list before showing it.
                    discountCouponDialog!!.setCouponData(null, bean.data!!.storeList)
                    discountCouponDialog!!.show()
                } else {
                    showToast(R.string.mall_dialog_commodity_discount_coupon_empty)
                }
            } else {
                showErrorToast(result, bean)
            }
        })
    }

    /**
     * Sends the picked coupon's couponId as "id"; on success the server's message is shown as a
     * toast, otherwise an error toast is built from the raw result and the parsed bean.
     */
    internal fun makeDiscountCoupon(bean: DiscountCoupon?) {
        val param = HttpConfig.createJsonParams()
        param.addProperty("id", bean?.couponId)
        dialogJsonHttp(true, HttpConfig.makeDiscountCoupon(param), param, { isSucceed: Boolean, result: String ->
            val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSucceed && baseBean != null && baseBean.httpCheck()) {
                showToast(baseBean.getMessage())
            } else {
                showErrorToast(result, baseBean)
            }
        })
    }

}
