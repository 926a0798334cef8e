/*
 * Serializable image-list event with tag 0 and max 9 by default; singleEnable returns this so
 * calls can chain.
 */
package com.lanbetec.library.event

import java.io.Serializable

class ImagesEvent(val tag: Int = 0, val max: Int = 9, var images: List<String>? = null) : Serializable {
    var isSingle: Boolean = false
    var singlePath: String? = null

    fun singleEnable(isSingle: Boolean): ImagesEvent {
        this.isSingle = isSingle
        return this
    }
}
