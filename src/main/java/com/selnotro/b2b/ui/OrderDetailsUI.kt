/*
 * Shows one order's details and, for buyers, a bar of up to three action buttons that depends on
 * the order's status. loadOrderDetails fetches the order, then hands it to initBottomLayout and a
 * new OrderDetailsAdapter. Button clicks reach menuClick, which asks for confirmation and then
 * calls orderHandler or opens the refund screen. A successful action posts an OrderEvent, and this
 * screen also receives it, so the same order is fetched again and the buttons are rebuilt. The
 * loaded order is kept in data, and the refund path reads its status from there.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.OrderDetailsAdapter
import com.selnotro.b2b.bean.OrderDetailsBean
import com.selnotro.b2b.enum_.OrderMenu
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.event.OrderEvent
import com.selnotro.b2b.http.HttpConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderDetailsUI:MallFullActionbarUI() {

    private lateinit var adapter: OrderDetailsAdapter
    /**
     * Set only after a successful load, and replaced on each reload. menuClick relies on it being
     * non-null, which holds because the buttons are wired only once a load succeeds.
     */
    private var data: OrderDetailsBean.Data? = null

    private lateinit var orderId: String
    private lateinit var personalType: PersonalType

    private var messageDialog: MessageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_details)
        setNightStatus()


        // A missing "ID" extra becomes an empty string instead of null. The "TYPE" extra must be
        // present for the cast on the next line to work, and start always supplies it.
        orderId = intent.getStringExtra("ID") ?: ""
        personalType = intent.getSerializableExtra("TYPE") as PersonalType


        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_order_details_title)
        titleHelper.showActionBarLine(true)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The content stays hidden until loadOrderDetails gets a usable response, so a failed
        // first load never shows an empty layout.
        findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE

        // Registered before the first load and removed in onDestroy, so events are only delivered
        // while this screen exists.
        EventBus.getDefault().register(this)

        loadOrderDetails()

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun orderEvent(event: OrderEvent){
        // Events for other orders are ignored. A matching event refetches the order and rebuilds
        // the buttons, unless the screen is closing (a deleted order).
        if(orderId == event.orderId && !isFinishing) loadOrderDetails()
    }

    /**
     * Rebuilds the button bar for the current status. A non-buyer always gets no bar.
     */
    private fun initBottomLayout(data: OrderDetailsBean.Data){

        if(personalType != PersonalType.Buyer){
            findViewById<LinearLayout>(R.id.btnLayout).visibility = View.GONE
            return
        }

        // All three buttons are made visible again first, because a reload after a status change
        // reuses the same views. A status that hid a button earlier (for example Paid hides btn1)
        // would otherwise leave it hidden under the new status.
        findViewById<LinearLayout>(R.id.btnLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btn3).visibility = View.VISIBLE

        when(data.orderInfo?.status){
            OrderType.UnPay.status -> {
                findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_pay)
                findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_cancel)
                findViewById<TextView>(R.id.btn1).setOnClickListener { PayModeUI.start(this, data.orderInfo?.mId ?: "") }
                // The chat listeners read adapter at click time, not here. This works because
                // loadOrderDetails assigns adapter right after this method returns.
                findViewById<TextView>(R.id.btn2).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
                findViewById<TextView>(R.id.btn3).setOnClickListener { menuClick(OrderMenu.Cancel) }
            }
            // Example: a Paid order shows two buttons, btn2 as refund and btn3 as chat. btn1 is
            // hidden, and any listener left on it from an earlier status can't be clicked.
            OrderType.Paid.status -> {
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_refund)
                findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn2).setOnClickListener { menuClick(OrderMenu.Refund) }
                findViewById<TextView>(R.id.btn3).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
            }
            OrderType.UnReceive.status -> {
                findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_receive)
                findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_refund)
                findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn1).setOnClickListener { menuClick(OrderMenu.Received) }
                findViewById<TextView>(R.id.btn2).setOnClickListener { menuClick(OrderMenu.Refund) }
                findViewById<TextView>(R.id.btn3).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
            }
            OrderType.UnEvaluate.status -> {
                findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_delete)
                findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_refund)
                findViewById<TextView>(R.id.btn1).setOnClickListener { menuClick(OrderMenu.Refund) }
                findViewById<TextView>(R.id.btn2).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
                findViewById<TextView>(R.id.btn3).setOnClickListener { menuClick(OrderMenu.Delete) }
            }
            OrderType.AfterSale.status -> {
                findViewById<TextView>(R.id.btn2).visibility = View.GONE
                findViewById<TextView>(R.id.btn3).visibility = View.GONE
                findViewById<TextView>(R.id.btn1).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn1).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
            }
            OrderType.Finish.status -> {
                findViewById<TextView>(R.id.btn1).visibility = View.GONE
                findViewById<TextView>(R.id.btn2).setText(R.string.mall_ui_order_list_btn_chat)
                findViewById<TextView>(R.id.btn3).setText(R.string.mall_ui_order_list_btn_delete)
                findViewById<TextView>(R.id.btn2).setOnClickListener { NimUIKit.startChatUI(this, SessionTypeEnum.P2P, adapter.data.orderInfo?.imId) }
                findViewById<TextView>(R.id.btn3).setOnClickListener { menuClick(OrderMenu.Delete) }
            }
            else -> {
                // A null status or one outside the listed OrderType values hides the whole bar,
                // even though it was just made visible above.
                findViewById<LinearLayout>(R.id.btnLayout).visibility = View.GONE
            }
        }

    }

    /**
     * Each call hides the content again, so a failed reload leaves it hidden with an error toast.
     */
    private fun loadOrderDetails(){

        findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE

        val params = HttpConfig.createJsonParams()
        params.addProperty("id", orderId)
        // The endpoint depends on MyApplication.currentPersonalType, not on the personalType
        // passed in the intent. That field only decides the buttons and the adapter.
        dialogJsonHttp(true, if (MyApplication.currentPersonalType == PersonalType.Buyer) HttpConfig.orderDetails(params) else HttpConfig.storeOrderDetails(params), params) { isSuccess, result ->

            val bean = JsonUtil.getBean(result, OrderDetailsBean::class.java)
            // The content is shown only if the request succeeded, the JSON parsed, httpCheck
            // passed and data is present.
            if(isSuccess && bean!=null && bean.httpCheck() && bean.data!=null){

                data = bean.data
                findViewById<LinearLayout>(R.id.contentLayout).visibility = View.VISIBLE

                initBottomLayout(bean.data)

                // A new adapter is created on each successful load instead of updating the old
                // one.
                adapter = OrderDetailsAdapter(this, bean.data, personalType)
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            }
            else{
                showErrorToast(result, bean)
            }

        }

    }

    /**
     * Asks for confirmation before an order action. Cancel, Refund and Received each get their own
     * message, and any other menu gets the delete message.
     */
    private fun menuClick(menu: OrderMenu){

        // One dialog is created on first use and reused. Each call replaces its message and its
        // confirm handler, so only the latest menu's action runs.
        if(messageDialog == null) messageDialog = MessageDialog(this)

        val message = when(menu){
            OrderMenu.Cancel -> getString(R.string.mall_ui_order_list_cancel_message)
            OrderMenu.Refund -> getString(R.string.mall_ui_order_list_refund_message)
            OrderMenu.Received -> getString(R.string.mall_ui_order_list_received_message)
            else -> getString(R.string.mall_ui_order_list_delete_message)
        }

        messageDialog!!.setMessage(message)
        messageDialog!!.setConfirmClick {

            when(menu){
                // Refund makes no request here. It opens OrderRefundUI with the order's status
                // taken from the last loaded data.
                OrderMenu.Refund -> OrderRefundUI.start(this, orderId, data!!.orderInfo!!.status!!)
                else -> orderHandler(menu)
            }

        }
        messageDialog!!.show()

    }
    
    /**
     * Sends the chosen action under the key "orderId", while the details request uses "id". Cancel
     * and Received have their own endpoints, and any other menu uses the delete endpoint.
     */
    private fun orderHandler(menu: OrderMenu){

        val params = HttpConfig.createJsonParams()
        params.addProperty("orderId", orderId)

        val url = when(menu){
            OrderMenu.Cancel -> HttpConfig.orderCancel(params)
            OrderMenu.Received -> HttpConfig.orderReceived(params)
            else -> HttpConfig.orderDelete(params)
        }

        dialogJsonHttp(true, url, params) { isSuccess: Boolean, result: String ->

            JsonUtil.getBean(result, BaseBean::class.java)?.let {
                if(isSuccess && it.httpCheck()){
                    // finish() runs before the event is posted. When this screen then receives its
                    // own event, isFinishing is true and no refetch happens for a deleted order.
                    // Cancel and Received do trigger a refetch.
                    if (menu == OrderMenu.Delete) finish()
                    EventBus.getDefault().post(OrderEvent(menu, orderId))
                }
                else{
                    showErrorToast(result, it)
                }
            } ?: showErrorToast(result, null)

        }

    }

    companion object{

        /**
         * The extra keys "ID" and "TYPE" must match those read in onCreate. If no type is given,
         * the caller is treated as a buyer.
         */
        fun start(context: Context, orderId: String?, personalType: PersonalType? = PersonalType.Buyer){
            val intent = Intent(context, OrderDetailsUI::class.java)
            intent.putExtra("ID", orderId)
            intent.putExtra("TYPE", personalType)
            context.startActivity(intent)
        }

    }

}
