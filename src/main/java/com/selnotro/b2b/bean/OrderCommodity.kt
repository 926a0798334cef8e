/*
 * Goods line shared by OrderBean and OrderDetailsBean; it is Serializable, and every field, prices
 * and quantities included, is a read-only string.
 */
package com.selnotro.b2b.bean

import java.io.Serializable

class OrderCommodity : Serializable{
    val attributeText:String? = null
    val goodsId:String? = null
    val goodsName:String? = null
    val id:String? = null
    val isComment:String? = null
    val itemsId:String? = null
    val picture:String? = null
    val price:String? = null
    val quantity:String? = null
}
