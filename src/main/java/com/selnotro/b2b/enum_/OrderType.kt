/*
 * Maps each order status filter to its status code string, a title string resource and a list text
 * string resource. The codes do not follow the order in which the entries are declared: Finish is
 * "50" but comes after Cancel at "60". ALL, Cancel, Finish and RefundSuccess share
 * fm_mine_my_order as their title. The enum is Serializable so its values can be written with Java
 * serialization.
 */
package com.selnotro.b2b.enum_

import com.selnotro.b2b.R
import java.io.Serializable

enum class OrderType(val status: String, val title: Int, val text: Int) : Serializable {
    ALL("0", R.string.fm_mine_my_order, R.string.fm_mine_my_order),//全部
    UnPay("10", R.string.mall_mine_order_unPay, R.string.mall_ui_order_list_waiting_for_payment),//10未付款
    Paid("20", R.string.mall_mine_order_paid, R.string.mall_ui_order_list_paid),//20已付款
    UnReceive("30", R.string.mall_mine_order_un_receive, R.string.mall_ui_order_list_un_receive),//30未收货
    UnEvaluate("40", R.string.mall_mine_order_un_evaluate, R.string.mall_ui_order_list_un_evaluate),//40未评价
    AfterSale("55", R.string.mall_mine_order_after_sale, R.string.mall_ui_order_list_after_sale),//55售后
    Cancel("60", R.string.fm_mine_my_order, R.string.mall_ui_order_list_cancel),//60已取消
    Finish("50", R.string.fm_mine_my_order, R.string.mall_ui_order_list_finish),//50已完结
    RefundSuccess("56", R.string.fm_mine_my_order, R.string.mall_ui_order_list_refund_success),//56退款成功
}
