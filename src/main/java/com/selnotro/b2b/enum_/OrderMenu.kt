/*
 * Names the actions that can be offered on an order.
 */
package com.selnotro.b2b.enum_

 enum class OrderMenu { Cancel, Delete, Received, Refund, Evaluate }
