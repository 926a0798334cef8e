/*
 * Event pairing an OrderMenu type with a non-null order id.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.enum_.OrderMenu

class OrderEvent(
        val type: OrderMenu,
        val orderId: String
) {
}
