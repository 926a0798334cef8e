/*
 * A Page that also carries the items of one page, null until set.
 */
package com.base.library.bean

class DefaultPageBean<T> : BaseBean.Page() {

    val items: List<T>? = null
}
