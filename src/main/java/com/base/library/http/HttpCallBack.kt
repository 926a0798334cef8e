/*
 * Gives a request's outcome as a success flag and a string.
 */
package com.base.library.http

/**http 请求后的回调*/
interface HttpCallBack {
    fun result(success: Boolean, result: String)
}
