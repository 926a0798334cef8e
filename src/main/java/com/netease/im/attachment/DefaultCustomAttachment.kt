/*
 * Fallback attachment with type 0 that keeps received data as JSON text and reparses it on
 * packing, returning null if parsing fails.
 */
package com.netease.im.attachment

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DefaultCustomAttachment: CustomAttachment(0) {

    var content: String? = null
        private set

    override fun parseData(data: JsonObject?) {
        content = data.toString()
    }

    override fun packData(): JsonObject? {
        var data: JsonObject? = null
        try {
            data = JsonParser().parse(content).asJsonObject
        } catch (e: Exception) {}
        return data
    }
}
