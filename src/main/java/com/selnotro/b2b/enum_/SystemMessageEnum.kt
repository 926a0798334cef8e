package com.selnotro.b2b.enum_

/**
 * Each entry pairs a message type with an action. Subscribe messages have no delete entry.
 */
enum class SystemMessageEnum {
    EmailRead,//message type:email,deal:read
    EmailDelete,//message type:email,deal:delete
    SubscribeRead//message type:subscribe,deal:read
}
