/*
 * Response for a single order's details. Its data joins an AddressBean.Address, the shared
 * OrderCommodity lines and an OrderInfo record of amount, coupon, express, invoice and store
 * fields, all read-only.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class OrderDetailsBean : BaseBean(){

    val data:Data? = null
    class Data{
        val orderAddress:AddressBean.Address? = null
        val orderGoods:List<OrderCommodity>? = null
        val orderInfo:OrderInfo? = null
    }

    /**
     * This is a separate class from OrderBean.OrderInfo despite the same simple name, so qualify
     * it by its outer class when both are in scope; here status cannot be changed.
     */
    class OrderInfo{
        val code:String? = null
        /**
         * Coupon amounts are nullable Doubles while the other amounts are Strings, so they must be
         * converted before being combined.
         */
        val couponAmount:Double? = null
        val couponId:String? = null
        val createDate:String? = null
        val expressFee:String? = null
        val expressId:String? = null
        val expressNo:String? = null
        val expressStatus:String? = null
        val expressTime:String? = null
        val headIcon:String? = null
        val imId:String? = null
        val invoiceTaxes:String? = null
        val invoiceTitle:String? = null
        val isInvoice:String? = null
        val mId:String? = null
        val memberId:String? = null
        val message:String? = null
        val nickName:String? = null
        val orderAmount:String? = null
        val orderId:String? = null
        val platformCouponAmount:Double? = null
        val platformCouponId:String? = null
        val qrUrl:String? = null
        val realAmount:String? = null
        val remark:String? = null
        val salesModel:String? = null
        val status:String? = null
        val storeId:String? = null
        val storeLogo:String? = null
        val storeName:String? = null
        val tradeCode:String? = null
    }
}
