/*
 * Event carrying a SystemMessageEnum value and an optional emailId, which defaults to null.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.enum_.SystemMessageEnum

class SystemMessageEvent(
        val enum: SystemMessageEnum,
        val emailId: String? = null
)
