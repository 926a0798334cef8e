/*
 * Lets decorations find content items past an adapter's headers and count them.
 */
package com.base.library.config.decoration

interface AdapterSupplement {
    /**内容数量*/
    val contentCount: Int
    /**头部item数量*/
    val headerCount: Int
    /**尾布item数量*/
    val footerCount: Int
    /**网格布局中，获取某一位置的网络跨度值*/
    fun getSpanSize(position: Int, spanSize: Int) = 1
}
