package com.selnotro.b2b.enum_

/**
 * type is the string code for each kind. Each code is distinct, so a code maps back to one entry.
 */
enum class CommodityType(val type: String) {
    Commodity("0"),//商品
    Wholesale("1"),//批发
    Group("2"),// 团购
    Sale("3"),//促销
    Booth("4"),//展位
    Ticket("5"),//门票
    VR("6")//VR
}
