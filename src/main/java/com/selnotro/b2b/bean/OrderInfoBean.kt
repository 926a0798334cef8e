/*
 * Models order-confirmation data as nested nullable holders: Data bundles one delivery address, a
 * list of Order entries and a single OrderPay, and each Order pairs its goods list with one
 * OrderStore. Most fields have private setters, so code outside these classes can only read them.
 * The writable ones are orderAddress, OrderPay.orderAmount and, in OrderStore, remark,
 * orderAmount, the coupon fields and event, so these can be changed in place on the object.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.selnotro.b2b.event.InvoiceEvent

/**
 * 确认订单bean
 */
class OrderInfoBean : BaseBean() {
    var data: Data? = null
        private set

    class Data {
        var orderAddress: AddressBean.Address? = null
        var orderList: List<Order>? = null
            private set
        var orderPay: OrderPay? = null
            private set
    }

    class Order {
        var orderGoods: List<OrderCommodity>? = null
            private set
        /**
         * Despite the List suffix this holds one OrderStore per Order, not a list.
         */
        var orderStoreList: OrderStore? = null
            private set
    }

    class OrderPay {
        var paymentId: String? = null
            private set
        var paymentCode: String? = null
            private set
        var paymentAmount: String? = null
            private set

        var orderAmount: String? = null
        var couponId: String? = null
            private set
        var paymentFee: String? = null
            private set
        var paymentStatus: String? = null
            private set
    }

    class OrderStore {
        var orderId: String? = null
            private set
        var storeId: String? = null
            private set
        var code: String? = null
            private set
        var mId: String? = null
            private set
        var storeLogo: String? = null
            private set
        var storeName: String? = null
            private set
        var memberId: String? = null
            private set
        var expressId: String? = null
            private set
        var expressNo: String? = null
            private set
        var expressFee: String? = null
            private set
        var expressStatus: String? = null
            private set

        var expressTime: String? = null
            private set

        var message: String? = null
            private set
        /**
         * Writable, unlike message above it, so a buyer note can be set on the object.
         */
        var remark: String? = null

        var isInvoice: String? = null
            private set
        var invoiceTitle: String? = null
            private set
        var invoiceTaxes: String? = null
            private set
        var payableAmount: String? = null
            private set
        var realAmount: String? = null
            private set

        /**
         * Coupon amounts are Double while every other amount here is a String, so mixing them in
         * arithmetic needs a conversion first.
         */
        var orderAmount: String? = null
        var couponId: String? = null
        var couponAmount: Double? = null
        var platformCouponId: String? = null
        var platformCouponAmount: Double? = null

        var status: String? = null
            private set
        var createDate: String? = null
            private set

        /**
         * Writable, so an InvoiceEvent can be attached to this store's order.
         */
        var event: InvoiceEvent? = null
    }

}
