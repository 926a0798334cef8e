/*
 * Holds the cart as a list of stores, each with its own goods list. Every field is writable, so
 * quantity and selection can be changed on the objects in place.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 购物车详情bean
 */
class ShopCarBean : BaseBean() {
    var data: List<CarStore>? = null

    class CarStore {
        var storeId: String? = null
        var storeName: String? = null
        var isCoupon: String? = null
        var goodsList: List<CarCommodity>? = null
    }


    class CarCommodity {
        var cartsId: String? = null
        var itemsId: String? = null
        var goodsId: String? = null
        var name: String? = null
        var picture: String? = null
        var attributeText: String? = null
        var price: String? = null
        /**
         * Starts at 0, so an item that never had quantity set reads as none.
         */
        var quantity: Int = 0
        var isZeroStock: Boolean = false
        /**
         * Defaults to false, so items count as unselected until this is set.
         */
        var isSelect: Boolean = false
    }
}
