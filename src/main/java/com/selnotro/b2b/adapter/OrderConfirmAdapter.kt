/*
 * Shows an order confirmation as a list: one row per store order, plus either a delivery-address
 * header or a caller-supplied footer, chosen by saleMode. getItemCount, getItemViewType and
 * onBindViewHolder share the same position layout, so a row's order index depends on whether the
 * header or the footer is in use. Store rows write buyer remarks straight back into the bound
 * order objects, and getRemarkJson later reads them from there. Coupon and invoice buttons report
 * the clicked order and an action type through orderClick.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.OrderInfoBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.CommodityType
import com.selnotro.b2b.enum_.CouponType
import com.selnotro.b2b.event.AddressEvent
import com.selnotro.b2b.event.InvoiceEvent
import com.selnotro.b2b.ui.AddressListUI
import kotlinx.android.synthetic.main.item_mall_order_address.view.*
import kotlinx.android.synthetic.main.item_mall_order_confirm.view.*

class OrderConfirmAdapter(val context: Context, var data: OrderInfoBean.Data, val saleMode: String?, val footerView: View?, val orderClick: (OrderInfoBean.Order, String) -> Unit) : RecyclerView.Adapter<RecyclerHolder>() {

    // View type ids: onCreateViewHolder and onBindViewHolder both branch on these values.
    // getItemViewType returns 0 for the address header, 1 for a store row and 2 for the footer.
    private var headerType = 0
    private val itemType = 1
    private val footerType = 2

    // Builds one {orderId, message} object per order, in list order, from the remarks the
    // leave-word watchers have saved. A null or empty orderList gives an empty array.
    fun getRemarkJson(): JsonArray {
        val remarkArray = JsonArray()
        data.orderList?.forEach {
            remarkArray.add(JsonObject().apply {
                addProperty("orderId", it.orderStoreList?.orderId)
                addProperty("message", it.orderStoreList?.remark)
            })
        }
        return remarkArray
    }

    // Always one more than the number of orders. The extra row is the header in normal mode and
    // the footer in Ticket or Booth mode.
    override fun getItemCount(): Int {
        return 1 + (data.orderList?.size ?: 0)
    }

    // In Ticket or Booth mode the last position is the footer and no header is shown. In every
    // other mode position 0 is the header. For example, with three orders in Ticket mode,
    // positions 0 to 2 are stores and 3 is the footer.
    override fun getItemViewType(position: Int): Int {
        if (saleMode == CommodityType.Ticket.type || saleMode == CommodityType.Booth.type) {
            if (position == itemCount - 1) return footerType
        } else {
            if (position == 0) return headerType
        }

        return itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val holder: RecyclerHolder
        if (viewType == headerType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mall_order_address, parent, false)
            holder = RecyclerHolder(view)
        } else if (viewType == footerType) {
            // The footer reuses the single footerView passed in. It must be non-null whenever
            // saleMode is Ticket or Booth, or this throws.
            holder = RecyclerHolder(footerView!!)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_mall_order_confirm, parent, false)
            holder = RecyclerHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        when (getItemViewType(position)) {
            headerType -> {
                bindAddress(holder)
            }

            itemType -> {
                // With more than one order the platform-discount button is hidden on every store
                // row.
                if ((data.orderList?.size ?: 0) > 1) holder.itemView.btnPlatformDiscount.visibility = View.GONE
                val isTicket = (saleMode == CommodityType.Ticket.type || saleMode == CommodityType.Booth.type)
                // Maps the row back to an order. The header shifts positions by one, so in normal
                // mode position 1 is order 0. In Ticket mode, where the footer comes last,
                // position equals index.
                val order = data.orderList!![if (!isTicket) position - 1 else position]
                val orderStore = order.orderStoreList
                if (orderStore != null) {
                    holder.itemView.tvStore.text = orderStore.storeName
                    MallGlideApp.loadOss(context, orderStore.storeLogo, holder.itemView.ivStoreIcon)
                    holder.itemView.recyclerView.also {
                        // A recycled row keeps its inner adapter, which only gets the new goods. A
                        // fresh row builds one from a copy of the goods list.
                        val adapter = it.adapter as OrderCommodityAdapter?
                        if (adapter == null) {
                            it.layoutManager = LinearLayoutManager(context)
                            it.adapter = OrderCommodityAdapter(context, order.orderGoods?.toMutableList(), false)
                        } else adapter.resetNotify(order.orderGoods)
                    }
                    // Shown only for a positive amount. An amount of 5 becomes "-", then the
                    // dollar string, then "5". A null or zero amount gives empty text.
                    holder.itemView.tvStoreDiscount.text = if (orderStore.couponAmount != null && orderStore.couponAmount!! > 0) String.format("-" + context.getString(R.string.dollar) + "${orderStore.couponAmount}") else ""
                    holder.itemView.tvPlatFormDiscount.text = if (orderStore.platformCouponAmount != null && orderStore.platformCouponAmount!! > 0) String.format("-" + context.getString(R.string.dollar) + "${orderStore.platformCouponAmount}") else ""
                    holder.itemView.tvDeliveryCost.text = String.format(context.getString(R.string.dollar) + "${orderStore.expressFee}")
                    holder.itemView.tvSumPrice.text = String.format(context.getString(R.string.mall_small_total) + "${orderStore.realAmount}")

                    // The platform discount line appears only when there is exactly one order. In
                    // that case the text is set again with the same sign and currency format as
                    // above.
                    if (data.orderList == null || data.orderList!!.size != 1) {
                        holder.itemView.tvPlatFormDiscount.visibility = View.GONE
                    } else {
                        holder.itemView.tvPlatFormDiscount.visibility = View.VISIBLE
                        holder.itemView.tvPlatFormDiscount.text = if (orderStore.platformCouponAmount != null && orderStore.platformCouponAmount!! > 0) String.format("-" + context.getString(R.string.dollar) + orderStore.platformCouponAmount) else ""
                    }

                    if (orderStore.event == null) holder.itemView.tvInvoice.text = ""
                    else {
                        try {
                            // The invoice label comes from the invoiceType field of the event's
                            // JSON. An unknown type gives empty text, and so does JSON that fails
                            // to parse.
                            val jsonObject = JsonParser().parse(orderStore.event!!.json)?.asJsonObject
                            val invoiceType = jsonObject?.get("invoiceType")?.asString
                            holder.itemView.tvInvoice.text = when (invoiceType) {
                                InvoiceEvent.Type.common.type -> context.getString(R.string.mall_ui_invoice_common)
                                InvoiceEvent.Type.electronic.type -> context.getString(R.string.mall_ui_invoice_electronic)
                                InvoiceEvent.Type.addedValue.type -> context.getString(R.string.mall_ui_invoice_added_value)
                                else -> ""
                            }
                        } catch (e: Exception) {
                            holder.itemView.tvInvoice.text = ""
                        }
                    }

                    holder.itemView.btnStore.setOnClickListener(OnMultiClickListener { _ -> })
                    // Store and platform coupon taps report this row's order with the matching
                    // CouponType string to the caller.
                    holder.itemView.btnStoreDiscount.setOnClickListener {
                        orderClick.invoke(order, CouponType.Store.type)
                    }
                    holder.itemView.btnPlatformDiscount.setOnClickListener {
                        orderClick.invoke(order, CouponType.PlatForm.type)
                    }
                    // "3" selects the invoice option
                    holder.itemView.btnInvoice.setOnClickListener {
                        orderClick.invoke(order, "3")
                    }

                    // Ticket and Booth orders have no leave-word box or delivery cost section.
                    if (isTicket) {
                        holder.itemView.leaveWordLayout.visibility = View.GONE
                        holder.itemView.deliveryCostLayout.visibility = View.GONE
                    } else {
                        holder.itemView.etLeaveWord.apply {
                            // A recycled view still carries the watcher of its previous store
                            if (tag != null && tag is TextWatcher) removeTextChangedListener(tag as TextWatcher)
                            // The old watcher has already been removed at this point. Setting the
                            // new store's remark therefore cannot write into the previous store's
                            // order.
                            setText(orderStore.remark)

                            val textWatcher = object : TextWatcher {
                                override fun afterTextChanged(s: Editable) {
                                    // Every edit is copied into the bound order's remark, which is
                                    // what getRemarkJson reads.
                                    orderStore.remark = s.toString()
                                }

                                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                            }
                            addTextChangedListener(textWatcher)
                            // Keeping the watcher in the view's tag is what lets the next bind
                            // find and remove it.
                            tag = textWatcher
                        }
                    }
                }
            }

            // The footer view is supplied fully built, so there is nothing to bind.
            footerType -> {

            }
        }
    }

    private fun bindAddress(holder: RecyclerHolder) {
        // A null or empty address shows the empty-address layout instead of the recipient details.
        if (data.orderAddress == null || data.orderAddress!!.isEmpty()) {
            holder.itemView.layoutAddress.visibility = View.GONE
            holder.itemView.layoutAddressNull.visibility = View.VISIBLE
        } else {
            holder.itemView.layoutAddressNull.visibility = View.GONE
            holder.itemView.layoutAddress.visibility = View.VISIBLE
            // The recipient reads as "consignee(mobile)". The address is province, city, district
            // and street joined with no separators.
            holder.itemView.tvRecipients.text = String.format("%s(%s)", data.orderAddress!!.consignee, data.orderAddress!!.mobile)
            holder.itemView.tvAddress.text = String.format("%s%s%s%s", data.orderAddress!!.province, data.orderAddress!!.city, data.orderAddress!!.district, data.orderAddress!!.address)
        }

        holder.itemView.btnAddress.setOnClickListener {
            context.startActivity(Intent(context, AddressListUI::class.java).apply {
                // The address list is opened with an AddressEvent built from this context's hash
                // code.
                putExtra("EVENT", AddressEvent(context.hashCode()))
            })
        }
    }

}
