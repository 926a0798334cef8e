/*
 * Holds one product record as plain mutable properties; every field, prices and quantities
 * included, is a nullable String that starts as null, so callers must parse numbers and handle
 * missing values themselves.
 */
package com.selnotro.b2b.bean

class Commodity {
    var goodsId: String? = null
    var cateId: String? = null
    var code: String? = null
    var picture: String? = null
    var name: String? = null
    var unit: String? = null
    var isNoReason: String? = null
    var client: String? = null
    var salesModel: String? = null
    var sku: String? = null
    var freightType: String? = null
    var freightAmount: String? = null
    var whetherStock: String? = null
    var salesTime: String? = null
    var brandId: String? = null
    var originalPrice: String? = null
    var salesPrice: String? = null
    var quantity: String? = null
    var salesQuantity: String? = null
    var storeId: String? = null
    var enabledMark: String? = null
}
