/*
 * Shows an order-confirmation screen for the order id passed in the intent, lets the user pick
 * coupons, address and invoice, then submits the order and moves on to payment. `loadOrderDetails`
 * fetches the order and, only on success, creates `adapter`. Later callbacks all edit the same
 * `adapter.data` in place, then call `notifyDataSetChanged` to redraw. Address, invoice and
 * payment results arrive as EventBus events. Coupon choices go through `loadDiscount`, then
 * `UseCouponDialog`, then `couponSelect`. `onClick` and the event handlers read `adapter`, so they
 * rely on the details request having already succeeded.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.pay.PayEvent
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.OrderConfirmAdapter
import com.selnotro.b2b.bean.DiscountCoupon
import com.selnotro.b2b.bean.MyCouponBean
import com.selnotro.b2b.bean.OrderInfoBean
import com.selnotro.b2b.bean.SetCouponBean
import com.selnotro.b2b.dialog.UseCouponDialog
import com.selnotro.b2b.enum_.CommodityType
import com.selnotro.b2b.enum_.CouponType
import com.selnotro.b2b.event.AddressEvent
import com.selnotro.b2b.event.InvoiceEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_order_confirm.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**订单确认
 *
 * 支持优惠折扣券和收货地址和发票信息*/
class OrderConfirmUI : MallActionBarUI(), View.OnClickListener {

    /**
     * Read from the "ID" extra, falling back to an empty string. It is sent as "id" to load the
     * order and as "mId" when the address changes.
     */
    private lateinit var orderId: String

    /**商品的销售方式*/
    private var saleMode: String? = null

    /**
     * Inflated only for Ticket or Booth sale modes, otherwise null. `onClick` dereferences it only
     * under the same mode check.
     */
    private var footerView: View? = null
    /**
     * Created on the first non-empty coupon list and then reused for both store and platform
     * coupons. `couponSelect` also pushes each successful choice back into it.
     */
    private var couponDialog: UseCouponDialog? = null
    private lateinit var adapter: OrderConfirmAdapter

    /**当前正在选择优惠券的订单*/
    private var discountOrder: OrderInfoBean.Order? = null

    /**
     * The content stays hidden and EventBus is registered before the details request starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_confirm)

        orderId = intent.getStringExtra("ID") ?: ""
        saleMode = intent.getStringExtra("TYPE")

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_order_confirm_title)
        titleHelper.showActionBarLine(true)

        recyclerView.layoutManager = LinearLayoutManager(this)

        //修改联系人信息
        if (saleMode == CommodityType.Ticket.type || saleMode == CommodityType.Booth.type) {
            // Inflated with attachToRoot false so that the adapter, which receives it, decides
            // where it goes in the list.
            footerView = LayoutInflater.from(this)
                .inflate(
                    R.layout.footer_mall_order_confirm,
                    recyclerView,
                    false
                )
            //更改文案
            (footerView!!.findViewById<TextView>(R.id.tvTitle)).text =
                if (saleMode == CommodityType.Ticket.type) "取票信息" else "展牌信息"
        }

        // Made visible again only when `loadOrderDetails` succeeds, so a failed load leaves just
        // the error toast.
        contentLayout.visibility = View.GONE

        btnSubmit.setOnClickListener(this)

        EventBus.getDefault().register(this)

        loadOrderDetails()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Events are matched by `receiverHashCode`, so only the instance that asked for an address
     * acts on one. `event.address` must be non-null. The local address changes only after the
     * server accepts the update.
     */
    @Subscribe
    fun addressEvent(event: AddressEvent) {
        if (hashCode() == event.receiverHashCode) {
            val params = HttpConfig.createJsonParams()
            params.addProperty("mId", orderId) //订单ID
            params.addProperty("addressId", event.address!!.id) //地址ID
            dialogJsonHttp(true, HttpConfig.orderAddressUpdate(params), params) { isSuccess, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isSuccess && bean != null && bean.httpCheck()) {
                    adapter.data.orderAddress = event.address
                    adapter.notifyDataSetChanged()
                } else {
                    showErrorToast(result, bean)
                }
            }
        }
    }

    /**
     * There is no receiver check here, so matching is by order id only. The event is stored on the
     * first order whose store id equals `event.orderId`, and the early return stops the scan
     * there. `toInvoiceEdit` later reuses it to prefill.
     */
    @Subscribe
    fun invoiceEvent(event: InvoiceEvent) {
        adapter.data.orderList?.forEach {
            if (it.orderStoreList?.orderId == event.orderId) {
                it.orderStoreList!!.event = event
                adapter.notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Only a successful payment closes the screen. A failed one leaves the user here.
     */
    @Subscribe
    fun payEvent(event: PayEvent) {
        if (event.success) {
            finish()
        }
    }

    override fun onClick(v: View) {
        if (v == btnSubmit) {
            // A delivery address is required only when the mode is neither Ticket nor Booth. A
            // null address and an empty one give the same toast.
            if (saleMode != CommodityType.Ticket.type &&
                saleMode != CommodityType.Booth.type
            ) {
                if (adapter.data.orderAddress == null) {
                    showToast(R.string.mall_address_empty)
                    return
                }
                if (adapter.data.orderAddress!!.isEmpty()) {
                    showToast(R.string.mall_address_empty)
                    return
                }
            }

            //提交订单
            val params = HttpConfig.createJsonParams()
            // Ticket and Booth orders instead need all three contact fields. The toast appends the
            // footer title, so a Ticket order with a blank name shows the "not perfect" text
            // followed by "取票信息".
            if (saleMode == CommodityType.Ticket.type ||
                saleMode == CommodityType.Booth.type
            ) {
                //联系人信息
                val tvName = footerView!!.findViewById<TextView>(R.id.tvTitle)
                val etName = footerView!!.findViewById<EditText>(R.id.etName)
                val etPost = footerView!!.findViewById<EditText>(R.id.etPost)
                val etCompany = footerView!!.findViewById<EditText>(R.id.etCompany)

                if (etName.isEmpty() || etPost.isEmpty() || etCompany.isEmpty()) {
                    showToast(getString(R.string.mall_not_perfect) + tvName.text)
                    return
                }

                params.addProperty("customerName", etName.text.toString())
                params.addProperty("customerPost", etPost.text.toString())
                params.addProperty("customerCompany", etCompany.text.toString())
            }
            // The payment id and the adapter's per-order remark JSON come from the loaded order
            // data.
            params.addProperty("paymentId", adapter.data.orderPay?.paymentId)
            params.add("orderList",
                adapter.getRemarkJson())
            // On success this opens the payment screen with the payment id, or "" if it is
            // missing. This screen stays open until a successful `PayEvent` arrives.
            dialogJsonHttp(true, HttpConfig.orderSave(params), params) { isSuccess, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isSuccess && bean != null && bean.httpCheck()) {
                    PayModeUI.start(this@OrderConfirmUI, adapter.data.orderPay?.paymentId ?: "")
                } else {
                    showErrorToast(result, bean)
                }
            }
        }
    }

    /**跳到发票编辑*/
    private fun toInvoiceEdit(order: OrderInfoBean.Order) {
        // An event already saved on the order is passed back so the edit screen starts from
        // earlier input. Otherwise a fresh event carrying only the order id is created.
        val intent = Intent(this, InvoiceEditUI::class.java)
        val event =
            order.orderStoreList?.event ?: InvoiceEvent(order.orderStoreList?.orderId)
        intent.putExtra("EVENT", event)
        startActivity(intent)
    }

    /**加载可用的优惠券并打开选择对话框*/
    private fun loadDiscount(order: OrderInfoBean.Order, type: String) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("orderId", order.orderStoreList?.orderId)
        // One callback serves both the store and platform list requests. An empty list shows a
        // toast instead of the dialog.
        val call = { isSuccess: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, MyCouponBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                if (!bean.data!!.isEmpty()) {
                    // The dialog's lambda is built once and captures the order from the first
                    // call. `discountOrder` is refreshed on every call, so a later pick applies to
                    // the order the user opened the dialog for, not the first one.
                    discountOrder = order
                    //打开选择优惠券对话框，默认选中的优惠券
                    if (couponDialog == null) {
                        couponDialog = UseCouponDialog(this) { discountCoupon, couponType ->
                            couponSelect(discountOrder ?: order, couponType, discountCoupon)
                        }
                    }
                    // Any type other than the store type is treated as platform. The dialog
                    // preselects the coupon id already stored for that type.
                    if (type == CouponType.Store.type) {
                        couponDialog!!.setCouponData(
                            R.string.mall_dialog_discount_coupon_store,
                            bean.data
                        )
                        couponDialog!!.show(
                            CouponType.Store,
                            order.orderStoreList?.couponId
                        )
                    } else {
                        couponDialog!!.setCouponData(
                            R.string.mall_dialog_discount_coupon_platform,
                            bean.data
                        )
                        couponDialog!!.show(
                            CouponType.PlatForm,
                            order.orderStoreList?.platformCouponId
                        )
                    }
                } else {
                    showToast(R.string.mall_ui_order_details_coupon_empty)
                }
            } else {
                showErrorToast(result, bean)
            }
        }
        // The endpoint depends on the coupon type. The parameters and handling are the same for
        // both.
        if (type == CouponType.Store.type) {
            dialogJsonHttp(true, HttpConfig.storeCouponList(params), params, call)
        } else {
            dialogJsonHttp(true, HttpConfig.platformCouponList(params), params, call)
        }
    }

    /**选中优惠券之后，就需要去更改订单的信息*/
    private fun couponSelect(
        order: OrderInfoBean.Order,
        type: CouponType,
        coupon: DiscountCoupon?
    ) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("orderId", order.orderStoreList?.orderId)
        // `source` tells the server which slot, store or platform, the coupon fills.
        params.addProperty("source", type.type) //优惠场所
        // A null coupon sends a null id. On success the matching local id and amount are also set
        // to null.
        params.addProperty("couponsId", coupon?.couponId) //优惠券ID
        dialogJsonHttp(true, HttpConfig.orderCouponUpdate(params), params) { isSuccess, result ->
            val bean = JsonUtil.getBean(result, SetCouponBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                // Local coupon fields change only after the server accepts the change, so a failed
                // request leaves the previous coupon shown.
                if (type == CouponType.Store) {
                    order.orderStoreList?.couponId = coupon?.couponId
                    order.orderStoreList?.couponAmount = coupon?.reduceAmount
                } else {
                    order.orderStoreList?.platformCouponId = coupon?.couponId
                    order.orderStoreList?.platformCouponAmount = coupon?.reduceAmount
                }

                couponDialog?.setSelectCoupon(coupon)

                //更新价格
                order.orderStoreList?.orderAmount = bean.data?.orderAmount
                adapter.data.orderPay?.orderAmount = bean.data?.sumOrderAmount
                tvTotalPrice.text =
                    String.format(getString(R.string.dollar) + bean.data?.sumOrderAmount)
                adapter.notifyDataSetChanged()
            } else {
                showErrorToast(result, bean)
            }
        }
    }

    /**加载订单的详情*/
    private fun loadOrderDetails() {
        // Runs once from `onCreate`. Its success is what makes `adapter` usable for every other
        // member.
        val jsonObject =
            HttpConfig.createJsonParams()
        jsonObject.addProperty("id", orderId)
        dialogJsonHttp(
            true,
            HttpConfig.orderInfo(jsonObject),
            jsonObject
        ) { isSuccess, json ->
            val bean = JsonUtil.getBean(json, OrderInfoBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {

                contentLayout.visibility = View.VISIBLE

                // The row callback passes a type string. "3" opens invoice editing, and any other
                // value is forwarded to `loadDiscount` as a coupon type.
                adapter = OrderConfirmAdapter(this, bean.data!!, saleMode, footerView) { order, type ->
                    if (type == "3") {
                        toInvoiceEdit(order)
                    } else {
                        loadDiscount(order, type)
                    }
                }
                recyclerView.adapter = adapter

                // The bottom label starts at the pay block's order amount. `couponSelect` replaces
                // it with each new server total.
                tvTotalPrice.text =
                    String.format(getString(R.string.dollar) + bean.data!!.orderPay?.orderAmount)
            } else {
                showErrorToast(json, bean)
            }
        }
    }
}
