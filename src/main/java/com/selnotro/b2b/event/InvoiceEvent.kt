/*
 * Serializable event for an order id, with json and address set after construction; Type gives
 * string codes.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.bean.AddressBean
import java.io.Serializable

class InvoiceEvent(
     val orderId: String?
) : Serializable {
    enum class Type(val type: String) {
        common("1"),
        electronic("2"),
        addedValue("3")
    }

    var json: String? = null
    var address: AddressBean.Address? = null
}
