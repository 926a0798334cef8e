/*
 * Maps each user role to its type code string, with buyer as "-1".
 */
package com.selnotro.b2b.enum_

import java.io.Serializable

enum class PersonalType(val type: String) : Serializable {
    Buyer("-1"),//买家
    Seller("0"),//卖家
    Show("1")//展会
}
