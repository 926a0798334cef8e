/*
 * Response whose data is a list of DiscountCoupon entries.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class MyCouponBean : BaseBean(){
    val data:List<DiscountCoupon>? = null
}
