/*
 * Renders one order's detail screen as a single list: a header row, one row per ordered good, then
 * a footer row. Position 0 is the header, the last position is the footer, and each position in
 * between maps to orderGoods[position - 1]. Every bind reads the shared mutable `data` field.
 * Reassigning `data` does not refresh rows on its own, because the adapter never notifies itself.
 * isQrCodeOrder() is checked in both the header and the footer, so one order type decides whether
 * the address and totals or the QR code block are shown.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.utils.GlideUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.OrderDetailsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.CommodityType
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.EvaluateUI
import com.selnotro.b2b.ui.StoreDetailsUI

/**
 * 描述: 订单详情适配器
 */
class OrderDetailsAdapter(val context: Context, var data: OrderDetailsBean.Data, val personalType: PersonalType) : RecyclerView.Adapter<RecyclerHolder>() {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private var headerType = 0
    private val itemType = 1
    private val footerType = 2
    /**
     * Goods count plus the header and footer rows. With three goods this gives 5 rows, and goods
     * fill positions 1 to 3. A null orderGoods gives 2 rows, header and footer only.
     */
    override fun getItemCount() = (data.orderGoods?.size ?: 0) + 2
    /**
     * Position 0 is tested first, so the header wins even in the smallest list. With 2 rows,
     * position 1 is the footer and no item rows exist.
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> headerType
        position == itemCount - 1 -> footerType
        else -> itemType
    }
    /**
     * Any view type that is neither header nor item inflates the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        headerType -> RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_order_details_header, parent, false))
        itemType -> RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_order_commodity, parent, false))
        else -> RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_order_details_footer, parent, false))
    }
    /**
     * Orders whose salesModel matches the Booth or Ticket commodity type count as QR code orders.
     * The header then hides the delivery address, and the footer shows the QR block instead of
     * platform info.
     */
    private  fun isQrCodeOrder():Boolean{
        return data.orderInfo?.salesModel==CommodityType.Booth.type || data.orderInfo?.salesModel==CommodityType.Ticket.type
    }
    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        when (getItemViewType(position)) {
            headerType -> {
                //头部处理
                with(holder.itemView) {
                    // The remaining-time view is hidden on every header bind.
                    findViewById<TextView>(R.id.tvSurplusDate).visibility=View.GONE
                    // Each listed status writes its own text to both tvStatus and tvHint. Any
                    // other status, including a null orderInfo or status, falls to the un-evaluate
                    // string.
                    when (data.orderInfo?.status) {
                        OrderType.Cancel.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.Cancel.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.Cancel.text)
                        }
                        OrderType.UnPay.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.UnPay.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.UnPay.text)
                        }
                        OrderType.Paid.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.Paid.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.Paid.text)
                        }
                        OrderType.UnReceive.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.UnReceive.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.UnReceive.text)
                        }
                        OrderType.AfterSale.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.AfterSale.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.AfterSale.text)
                        }
                        OrderType.RefundSuccess.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.RefundSuccess.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.RefundSuccess.text)
                        }
                        OrderType.Finish.status -> {
                            findViewById<TextView>(R.id.tvStatus).setText(OrderType.Finish.text)
                            findViewById<TextView>(R.id.tvHint).setText(OrderType.Finish.text)
                        }
                        else -> {
                            findViewById<TextView>(R.id.tvStatus).setText(R.string.mall_ui_order_list_un_evaluate)
                            findViewById<TextView>(R.id.tvHint).setText(R.string.mall_ui_order_list_un_evaluate)
                        }
                    }
                    // Both branches set the address layout's visibility explicitly, so a recycled
                    // header never keeps the other order type's state.
                    if(isQrCodeOrder()){
                        findViewById<LinearLayout>(R.id.layoutAddress).visibility=View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.layoutAddress).visibility=View.VISIBLE
                        findViewById<TextView>(R.id.tvRecipients).text = String.format("%s(%s)", data.orderAddress?.consignee, data.orderAddress?.mobile)
                        // Province, city, district and street are joined with no separator between
                        // them.
                        findViewById<TextView>(R.id.tvAddress).text = String.format("%s%s%s%s", data.orderAddress?.province, data.orderAddress?.city, data.orderAddress?.district, data.orderAddress?.address)
                    }

                    //判断是买家还是商家
                    if (MyApplication.currentPersonalType == PersonalType.Buyer) {
                        MallGlideApp.loadOss(context, data.orderInfo?.storeLogo, findViewById(R.id.ivStoreIcon))
                        findViewById<TextView>(R.id.tvStoreName).text = data.orderInfo?.storeName
                        findViewById<LinearLayout>(R.id.btnStore).setOnClickListener {
                            StoreDetailsUI.start(context, data.orderInfo?.storeId)
                        }
                    } else {
                        MallGlideApp.loadOss(context, data.orderInfo?.headIcon, findViewById(R.id.ivStoreIcon))
                        findViewById<TextView>(R.id.tvStoreName).text = data.orderInfo?.nickName
                        findViewById<LinearLayout>(R.id.btnStore).setOnClickListener {
                            NimUIKit.startChatUI(context, SessionTypeEnum.P2P, data.orderInfo?.imId)
                        }
                    }
                }
            }
            footerType -> {
                //底部处理
                if(isQrCodeOrder()){
                    holder.itemView.findViewById<LinearLayout>(R.id.platformInfoLayout).visibility=View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.qrCodeLayout).visibility=View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tvQrCodeNumber).text=context.getString(R.string.mall_qrcode_number)+data.orderInfo?.tradeCode
                    GlideUtil.load(context,data.orderInfo?.qrUrl,holder.itemView.findViewById<ImageView>(R.id.ivQrCode))
                    if(data.orderInfo?.status==OrderType.UnPay.status){
                        holder.itemView.findViewById<LinearLayout>(R.id.qrCodeLayout).visibility=View.GONE
                    }
                }else{
                    holder.itemView.findViewById<LinearLayout>(R.id.platformInfoLayout).visibility=View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.qrCodeLayout).visibility=View.GONE
                    // The currency string and the amount are joined into the format pattern
                    // itself, and the extra "" argument is unused. If the dollar resource were "$"
                    // and orderAmount 12.50, the text would be "$12.50".
                    holder.itemView.findViewById<TextView>(R.id.tvTotal).text = String.format(context.getString(R.string.dollar) + data.orderInfo?.orderAmount, "")
                }
                // The store discount is written with a leading minus only when its value parses
                // above zero. A coupon of 5 would read "-" plus the currency plus 5. A zero or
                // null coupon leaves the view's text untouched.
                data.orderInfo?.couponAmount?.let {
                    if(it.toDouble()>0){
                        holder.itemView.findViewById<TextView>(R.id.tvStoreDiscount).text = String.format("-%s", context.getString(R.string.dollar) + it + "")
                    }
                }


                // Delivery cost and subtotal are filled for every order type, QR or not.
                holder.itemView.findViewById<TextView>(R.id.tvDeliveryCost).text = String.format(context.getString(R.string.dollar) + data.orderInfo?.expressFee, "")
                holder.itemView.findViewById<TextView>(R.id.tvSmallTotal).text = String.format(context.getString(R.string.dollar) + data.orderInfo?.realAmount, "")

                // Same rule as the store discount: the platform discount is written only when it
                // is greater than zero.
                data.orderInfo?.platformCouponAmount?.let {
                    if(it.toDouble()>0){
                        holder.itemView.findViewById<TextView>(R.id.tvPlatformDiscount).text = String.format("-%s", context.getString(R.string.dollar) + it + "")
                    }
                }
                // The order code and creation date are passed as format arguments into their
                // string resources.
                holder.itemView.findViewById<TextView>(R.id.tvOrderNumber).text = context.getString(R.string.mall_ui_order_number, data.orderInfo?.code)
                holder.itemView.findViewById<TextView>(R.id.tvOrderDate).text = context.getString(R.string.mall_ui_order_date, data.orderInfo?.createDate)
            }
            else -> {
                //内容处理
                val bean = data.orderGoods!![position - 1]
                // Evaluation controls are touched only for a buyer, taken from the constructor
                // value, viewing an order in the UnEvaluate status.
                if (OrderType.UnEvaluate.status == data.orderInfo?.status && personalType == PersonalType.Buyer) {
                    holder.itemView.findViewById<View>(R.id.evaluateLine).visibility = View.VISIBLE
                    // Only goods whose isComment is "0" get a visible evaluate button.
                    if (bean.isComment == "0") {
                        holder.itemView.findViewById<TextView>(R.id.btnEvaluate).visibility = View.VISIBLE
                        // The click needs orderInfo and orderId to be non-null at click time. It
                        // passes this row's goods bean to the evaluation screen.
                        holder.itemView.findViewById<TextView>(R.id.btnEvaluate).setOnClickListener { EvaluateUI.start(context, data.orderInfo!!.orderId!!, bean) }
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.btnEvaluate).visibility = View.GONE
                    }
                }
                MallGlideApp.loadOss(context, bean.picture, holder.itemView.findViewById<ImageView>(R.id.ivCommodityIcon))
                holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.goodsName
                holder.itemView.findViewById<TextView>(R.id.tvStyle).text = bean.attributeText
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = String.format(context.getString(R.string.dollar) + bean.price, "")
                holder.itemView.findViewById<TextView>(R.id.tvNum).text = String.format("x" + bean.quantity, "")
                // Tapping anywhere on a goods row opens that commodity's detail screen by goodsId.
                holder.itemView.setOnClickListener(OnMultiClickListener {
                    CommodityDetailsUI.start(context, bean.goodsId)
                })
            }
        }

    }
}
