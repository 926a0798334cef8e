/*
 * Describes one coupon as mutable nullable fields; only reduceAmount is a Double, while fillAmount
 * and the times stay Strings.
 */
package com.selnotro.b2b.bean

class DiscountCoupon {
    /**
     * id
     */
    var couponId: String? = null

    /**
     * 来源：平台或 店铺
     */
    var source: String? = null

    /**
     * 类型
     */
    var couponType: String? = null

    /**
     * 满减金额
     */
    var fillAmount: String? = null

    /**
     * 打折金额 或 抵扣金额
     */
    var reduceAmount: Double? = null

    /**
     * 有效期开始时间
     */
    var startTime: String? = null

    /**
     * 有效期结束时间
     */
    var endTime: String? = null

    /**
     * 平台优惠券LOGO
     */
    var picture: String? = null

    /**
     * 店铺id
     */
    var storeId: String? = null
    /**
     * Kept as a String, so compare its text rather than treating it as a Boolean.
     */
    var isReceive: String? = null
}
