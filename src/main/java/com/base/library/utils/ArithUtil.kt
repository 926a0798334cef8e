/*
 * Decimal string math via BigDecimal, so adding 0.1 and 0.2 gives exactly 0.3, in plain notation.
 */
package com.base.library.utils

import java.math.BigDecimal

/** 精确的十进制运算 */
object ArithUtil {
    fun mul(v1: String, v2: String): String = BigDecimal(v1).multiply(BigDecimal(v2)).toPlainString()

    fun add(v1: String, v2: String): String = BigDecimal(v1).add(BigDecimal(v2)).toPlainString()
}
