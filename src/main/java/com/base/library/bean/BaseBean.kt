/*
 * Wraps a response code and message. Code "200" passes httpCheck and "100" marks the token
 * invalid; Page works out from totalCount whether another page follows.
 */
package com.base.library.bean

open class BaseBean {
    private var code: String? = null
    private var msg: String? = null

    open fun httpCheck(): Boolean {
        return "200" == code
    }

    val isTokenInvalid: Boolean
        get() = "100" == code


    // Server message first, then the caller's fallback, then a generic result text
    open fun getMessage(defaultMsg: String? = null): String {
        return msg ?: defaultMsg ?: if (httpCheck()) "success" else "failure"
    }


    open class Page {
        var totalCount: String? = null

        fun hasNext(curPage: Int, pageSize: Int = SIZE): Boolean {

            val page = if (curPage == 0) 1 else curPage


            // Page 0 counts as page 1. With totalCount "25" and size 10, page 2 gives 20 < 25, so
            // true; page 3 gives 30, so false.
            return page * pageSize < (totalCount?.toInt() ?: 0)
        }

        companion object {
            const val SIZE = 10
        }
    }


}
