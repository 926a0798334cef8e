/*
 * Serializable event holding a mutable, optional address and a receiverHashCode value.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.bean.AddressBean
import java.io.Serializable

class AddressEvent(
        val receiverHashCode: Int,
        var address: AddressBean.Address? = null
) : Serializable {

}
