/*
 * Response holding a paged list of orders. Each Order pairs its OrderCommodity goods lines with
 * one OrderInfo header, and only the header's status is mutable.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

class OrderBean : BaseBean(){
    val data:DefaultPageBean<Order>? = null

    class Order{
        val orderGoods:List<OrderCommodity>? = null
        /**
         * Despite its name, orderList holds a single OrderInfo object.
         */
        val orderList:OrderInfo? = null
    }

    class OrderInfo{
        val code:String? = null
        val createDate:String? = null
        val headIcon:String? = null
        val imId:String? = null
        val mId:String? = null
        val memberId:String? = null
        val message:String? = null
        /**
         * mid and mId are separate fields that differ only in case.
         */
        val mid:String? = null
        val nickName:String? = null
        val orderAmount:String? = null
        val orderId:String? = null
        val quantity:String? = null
        var status:String? = null
        val storeId:String? = null
        val storeLogo:String? = null
        val storeName:String? = null
    }
}
