/*
 * Shows a paged list of orders for one order status, fetched from the buyer or the seller order
 * endpoint depending on the personal type in the launching intent. onCreate reads the extras,
 * wires the adapter and pull view, registers with EventBus and makes a first load behind a dialog.
 * After that, the pull view's refresh and load-more callbacks drive loadData with the page number
 * the view supplies. Menu taps from the adapter open a confirmation dialog that sends cancel,
 * received or delete for the tapped row, then patch or remove that row locally. Any OrderEvent
 * reloads page one.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.config.decoration.LinearDecoration
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.OrderListAdapter
import com.selnotro.b2b.bean.OrderBean
import com.selnotro.b2b.enum_.OrderMenu
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.event.OrderEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListUI : MallFullActionbarUI() {

    companion object {
        fun start(context: Context, type: OrderType,personalType: PersonalType? = PersonalType.Buyer) {
            val intent = Intent(context, OrderListUI::class.java)
            // The extra keys "TYPE" and "BEAN" must match the keys that onCreate reads back.
            intent.putExtra("TYPE", type)
            intent.putExtra("BEAN",personalType)
            context.startActivity(intent)
        }
    }

    private lateinit var orderType: OrderType
    private lateinit var adapter: OrderListAdapter
    private var messageDialog: MessageDialog? = null
    private lateinit var personalType: PersonalType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_list)
        setNightStatus()
        // Both casts expect the extras that start puts in the intent.
        orderType = intent.getSerializableExtra("TYPE") as OrderType
        personalType = intent.getSerializableExtra("BEAN") as PersonalType
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, orderType.title)
        titleHelper.showActionBarLine(true)
        // The adapter calls menuClick with the row position and the chosen menu.
        adapter = OrderListAdapter(this, personalType, this::menuClick)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setDivider(DisplayUtil.dp2px(this, 10f)))
        // Inflated with pullView only for its layout params and not attached; pullView receives it
        // as the view to show when the list is empty.
        val empty = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        empty.findViewById<TextView>(R.id.tvMessage).setText(R.string.mall_ui_order_list_empty)
        pullView.setAdapter(adapter, empty)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // isPull is true here, so no blocking dialog is shown and failures are reported
                // back through pullView.loadError.
                loadData(true, isRefresh, page)
            }
        })
        // Balanced by unregister in onDestroy, so EventBus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this)
        loadData(false, true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun orderEvent(event: OrderEvent) {
        // Reloads from page one behind a dialog, discarding any pages already appended.
        loadData(false, true)
    }

    /**
     * isPull picks a silent request or a dialog request, isRefresh picks replace or append, and
     * page defaults to 1 for the initial and event-driven loads.
     */
    private fun loadData(isPull: Boolean, isRefresh: Boolean, page: Int = 1) {
        val callback = { isSuccess: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, OrderBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // hasNext(page) tells the pull view whether another page can be requested.
                pullView.loadFinish(isRefresh, bean.data.hasNext(page))
                if (isRefresh) {
                    adapter.resetNotify(bean.data.items)
                } else {
                    adapter.addNotify(bean.data.items)
                }
            } else {
                // A toast appears only on refresh failures. For example, a failed first load
                // (isPull false, isRefresh true) shows a toast but never calls loadError, while a
                // failed load-more only calls loadError.
                if (isRefresh) {
                    showErrorToast(result, bean)
                }
                if (isPull) {
                    pullView.loadError(isRefresh)
                }
            }
        }
        val params = HttpConfig.createJsonParams()
        params.addProperty("status", orderType.status)
        params.addProperty("page", page)
        // The page size is fixed at 10, and page numbers come from the pull view.
        params.addProperty("pageSize", 10)
        val url = if(personalType == PersonalType.Buyer){
            HttpConfig.orderList(params)
        }else{
            HttpConfig.sellerOrderList(params)
        }
        if (isPull) {
            jsonHttp(url, params, callback)
        } else {
            dialogJsonHttp(true, url, params, callback)
        }
    }

    private fun menuClick(position: Int, menu: OrderMenu) {
        // Creates the dialog once and reuses it; the confirm click is replaced on every call, so
        // it captures the current position and menu.
        if (messageDialog == null) messageDialog = MessageDialog(this)
        val message: String = when (menu) {
            OrderMenu.Cancel -> getString(R.string.mall_ui_order_list_cancel_message)
            OrderMenu.Received -> getString(R.string.mall_ui_order_list_received_message)
            else -> getString(R.string.mall_ui_order_list_delete_message)
        }
        messageDialog!!.setMessage(message)
        messageDialog!!.setConfirmClick {
            val params = HttpConfig.createJsonParams()
            // Reads the row at confirm time by position; if the item or its orderList is null,
            // orderId is sent as null.
            val bean = adapter.getItem(position)
            val orderId = bean?.orderList?.orderId
            params.addProperty("orderId", orderId)
            val url = when (menu) {
                OrderMenu.Cancel -> HttpConfig.orderCancel(params)
                OrderMenu.Received -> HttpConfig.orderReceived(params)
                else -> HttpConfig.orderDelete(params)
            }
            val callback = { isSuccess: Boolean, result: String ->
                val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                    // In the ALL list a cancelled or received order still belongs in the list, so
                    // it is updated in place; in a status-filtered list it no longer matches the
                    // filter.
                    if (orderType == OrderType.ALL) {
                        allResultHandler(position, menu)
                    } else {
                        otherResultHandler(position, menu)
                    }
                } else {
                    showErrorToast(result, baseBean)
                }
            }
            dialogJsonHttp(true, url, params, callback)
        }
        messageDialog!!.show()
    }

    private fun allResultHandler(position: Int, menu: OrderMenu) {
        when (menu) {
            OrderMenu.Delete -> {
                adapter.remove(position)
            }
            OrderMenu.Cancel -> {
                val bean = adapter.getItem(position)
                // For example, cancelling an order in the ALL list sets its status to
                // OrderType.Cancel.status and redraws the list, so the row shows its new state.
                bean?.orderList?.status = OrderType.Cancel.status
                adapter.notifyDataSetChanged()
            }
            OrderMenu.Received -> {
                val bean = adapter.getItem(position)
                bean?.orderList?.status = OrderType.UnEvaluate.status
                adapter.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    /**
     * Each handled action removes the row, because the order has left this status.
     */
    private fun otherResultHandler(position: Int, menu: OrderMenu) {
        when (menu) {
            OrderMenu.Cancel -> {
                adapter.remove(position)
            }
            OrderMenu.Delete -> {
                adapter.remove(position)
            }
            OrderMenu.Received -> {
                adapter.remove(position)
            }
            else -> {}
        }
    }
}
