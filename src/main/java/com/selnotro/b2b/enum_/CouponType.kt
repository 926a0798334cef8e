/*
 * Maps coupon scope to its type code: "2" is store and "1" is platform.
 */
package com.selnotro.b2b.enum_

enum class CouponType(val type: String) {
    Store("2"),//店铺
    PlatForm("1")//平台
}
