/*
 * matches needs the whole input: a 1 followed by exactly ten digits.
 */
package com.base.library.utils

object CheckUtil {
    /** 11位手机号 */
    fun isPhone(phone: CharSequence): Boolean = Regex("1\\d{10}").matches(phone)
}
