/*
 * Binds one order per row of a RecyclerView list: a header for the counterparty, the total and
 * item count, up to three status-driven action buttons, and a nested list of the order's goods.
 * The constructor's personalType picks the header: Buyer shows the store and opens its details,
 * anything else shows the nickname and opens a P2P chat. Delete, Cancel and Received are not
 * carried out here; they go out through menuClick with the row's position, while paying and
 * opening details start screens directly. Rows are recycled, so each bind first makes every button
 * visible and then lets the status branch hide what does not apply.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.OrderBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.OrderMenu
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.OrderDetailsUI
import com.selnotro.b2b.ui.PayModeUI
import com.selnotro.b2b.ui.StoreDetailsUI

/**
 * personalType stays fixed for the adapter's life and is also forwarded to OrderDetailsUI, so one
 * adapter instance serves only one viewer role.
 */
class OrderListAdapter(context: Context, val personalType: PersonalType, val menuClick:(pos:Int, menu: OrderMenu)->Unit) : BaseRecyclerAdapter<OrderBean.Order>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view = LayoutInflater.from(getMContext()).inflate(R.layout.item_mall_order_list, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: OrderBean.Order) {

        //设置店铺名称、头像，打开店铺详情或聊天
        if(personalType==PersonalType.Buyer) {
            MallGlideApp.loadOss(getMContext(), bean?.orderList?.storeLogo, holder.itemView.findViewById(R.id.ivStoreIcon))
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).text = bean?.orderList?.storeName
            holder.itemView.findViewById<LinearLayout>(R.id.btnStore).setOnClickListener {
                StoreDetailsUI.start(getMContext(), bean?.orderList?.storeId)
            }
        }
        else {
            MallGlideApp.loadOss(getMContext(), bean?.orderList?.headIcon, holder.itemView.findViewById(R.id.ivStoreIcon))
            holder.itemView.findViewById<TextView>(R.id.tvStoreName).text = bean?.orderList?.nickName
            holder.itemView.findViewById<LinearLayout>(R.id.btnStore).setOnClickListener {
                NimUIKit.startChatUI(getMContext(), SessionTypeEnum.P2P, bean?.orderList?.imId)
            }
        }

        //设置 总金额、商品数量
        holder.setText(com.base.library.R.id.tvPrice, getMContext().getString(R.string.dollar)+bean?.orderList?.orderAmount)
        // The count is the number of goods entries, not the sum of their quantities; a null goods
        // list shows "0", and three entries show "3".
        holder.itemView.findViewById<TextView>(R.id.tvCommodityNum).text = getMContext().getString(R.string.mall_ui_order_list_commodity_num, bean?.orderGoods?.size?.toString()?:"0")

        //重置按钮布局为显示
        val layBtn = holder.itemView.findViewById<LinearLayout>(R.id.btnLayout)
        // This reset is required because a recycled holder keeps the visibility of its last bind;
        // without it, a row that earlier showed a Paid order would leave its buttons hidden for an
        // UnPay order.
        layBtn.visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.btn3).visibility = View.VISIBLE

        //根据订单状态控制按钮
        if(bean?.orderList?.status== OrderType.Cancel.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.Cancel.text)
            holder.itemView.findViewById<TextView>(R.id.btn3).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_delete)
            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so the
                // reported index follows any inserts or removals made since the row was bound.
                menuClick.invoke(holder.adapterPosition, OrderMenu.Delete)
            }
        }
        else if(bean?.orderList?.status == OrderType.UnPay.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.UnPay.text)
            holder.itemView.findViewById<TextView>(R.id.btn3).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_cancel)
            holder.itemView.findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_pay)
            holder.itemView.findViewById<TextView>(R.id.btn1).setOnClickListener {
                // A null mId is passed on as an empty string instead of skipping the launch.
                PayModeUI.start(getMContext(), bean.orderList!!.mId?:"")
            }
            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                menuClick.invoke(holder.adapterPosition, OrderMenu.Cancel)
            }
        }
        else if(bean?.orderList?.status == OrderType.Paid.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.Paid.text)
            // Paid, AfterSale and RefundSuccess show only the status hint, with no actions.
            layBtn.visibility = View.GONE
        }
        else if(bean?.orderList?.status == OrderType.UnReceive.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.UnReceive.text)
            holder.itemView.findViewById<TextView>(R.id.btn3).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_receive)
            holder.itemView.findViewById<TextView>(R.id.btn1).setOnClickListener {
                menuClick.invoke(holder.adapterPosition, OrderMenu.Received)
            }
        }
        else if(bean?.orderList?.status == OrderType.UnEvaluate.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.UnEvaluate.text)
            holder.itemView.findViewById<TextView>(R.id.btn3).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_delete)
            holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
                menuClick.invoke(holder.adapterPosition, OrderMenu.Delete)
            }
        }
        else if(bean?.orderList?.status == OrderType.AfterSale.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.AfterSale.text)
            layBtn.visibility = View.GONE
        }
        else if(bean?.orderList?.status == OrderType.RefundSuccess.status) {
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.RefundSuccess.text)
            layBtn.visibility = View.GONE
        }
        else if(bean?.orderList?.status == OrderType.Finish.status) {
            // Finish puts Delete on btn3, while Cancel and UnEvaluate put it on btn2, so the
            // button position of Delete depends on the status.
            holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.btn2).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvHint).setText(OrderType.Finish.text)
            holder.itemView.findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_delete)
            holder.itemView.findViewById<TextView>(R.id.btn3).setOnClickListener {
                menuClick.invoke(holder.adapterPosition, OrderMenu.Delete)
            }
        }
        else {
            layBtn.visibility = View.GONE
        }

        // This runs after the status branch, so it overrides whatever that branch set, and a
        // non-Buyer viewer never sees buttons for any status.
        if(personalType!=PersonalType.Buyer) { //卖家不显示按钮
            layBtn.visibility = View.GONE
        }

        //设置订单商品列表
        val forwardClick = View.OnClickListener {
            // One listener is shared by the whole row and the goods list, so a tap on either opens
            // the same details screen with the order's orderId and the viewer role.
            OrderDetailsUI.start(getMContext(), bean.orderList!!.orderId, personalType)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // The nested adapter is created only the first time this recycled view is bound; later
        // binds reuse it and only swap its data.
        var adapter = recyclerView.adapter as OrderCommodityAdapter?
        if(adapter==null) {
            recyclerView.layoutManager = LinearLayoutManager(getMContext())
            // With nested scrolling off, the inner list does not take scroll gestures from the
            // outer order list.
            recyclerView.isNestedScrollingEnabled = false
            adapter = OrderCommodityAdapter(getMContext(), null)
            recyclerView.adapter = adapter
        }
        // The goods are replaced on every bind, so a reused row never keeps the previous order's
        // items.
        adapter.resetNotify(bean.orderGoods)
        // forwardClick is handed to the goods adapter here, so taps in the goods list lead to the
        // same details screen as taps on the row.
        adapter.interceptTouch(forwardClick)

        //点击空白处，打开订单详情
        holder.itemView.setOnClickListener(forwardClick)
    }
}
