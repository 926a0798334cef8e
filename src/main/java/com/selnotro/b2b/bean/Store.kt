/*
 * Describes one store. The id, type, name and image fields are read-only outside the class, while
 * the collection flag and the three count strings stay writable.
 */
package com.selnotro.b2b.bean

//店铺详情
class Store {

    var storeId: String? = null
        private set
    var storeType: String? = null
        private set
    var storeName: String? = null
        private set
    var logo: String? = null
        private set
    var defaultPicture: String? = null
        private set

    var isCollection: String? = null

    var goodsNum: String? = null
    var newGoodsNum: String? = null
    var collectionNum: String? = null
}
