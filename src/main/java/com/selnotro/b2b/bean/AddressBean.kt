/*
 * Holds a response whose data is a list of addresses. Each Address is Serializable, and all its
 * fields but defaults have private setters, so code outside can read them but only defaults can be
 * assigned.
 */
package com.selnotro.b2b.bean

import android.text.TextUtils
import com.base.library.bean.BaseBean
import java.io.Serializable

class AddressBean : BaseBean() {

    var data: List<Address>? = null

    class Address : Serializable {

        var id: String? = null
            private set
        var consignee: String? = null
            private set
        var mobile: String? = null
            private set
        var province: String? = null
            private set
        var city: String? = null
            private set
        var district: String? = null
            private set
        var address: String? = null
            private set
        var telephone: String? = null
            private set
        var zipCode: String? = null
            private set
        /**
         * The only field with a public setter.
         */
        var defaults: Boolean = false
        var provinceId: String? = null
            private set
        var cityId: String? = null
            private set
        var districtId: String? = null
            private set

        /**
         * True only when both consignee and mobile are null or empty; an address with a mobile but
         * no consignee counts as filled.
         */
        fun isEmpty(): Boolean {
            return TextUtils.isEmpty(consignee) && TextUtils.isEmpty(mobile)
        }
    }
}
