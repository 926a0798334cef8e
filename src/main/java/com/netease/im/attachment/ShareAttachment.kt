/*
 * Carries a link share (icon, url, title, description) as a custom attachment of type SHARE.
 * packData writes the four fields under the companion keys, and parseData reads them back by those
 * keys.
 */
package com.netease.im.attachment

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.netease.im.config.CustomAttachmentType

class ShareAttachment: CustomAttachment(CustomAttachmentType.SHARE) {

    var icon: String? = null
    var url: String? = null
    var title: String? = null
    var description: String? = null

    override fun parseData(data: JsonObject?) {
        data?.let {
            // Each key is expected to be present, and an explicit JSON null value becomes a null
            // field.
            icon = if (it.get(Icon) !is JsonNull) {
                it.get(Icon).asString
            } else null
            title = if (it.get(Title) !is JsonNull) {
                it.get(Title).asString
            } else null
            description = if (it.get(Description) !is JsonNull) {
                it.get(Description).asString
            } else null
            url = if (it.get(Url) !is JsonNull) {
                it.get(Url).asString
            } else null
        }
    }

    override fun packData(): JsonObject? {
        val data = JsonObject()
        // Key order differs from parseData, which is harmless because fields are looked up by
        // name.
        data.addProperty(Icon, icon)
        data.addProperty(Url, url)
        data.addProperty(Title, title)
        data.addProperty(Description, description)
        return data
    }

    /**
     * Wire keys of the share JSON, shared by packing and parsing.
     */
    companion object {
        const val Icon = "imageIcon"
        const val Url = "url"
        const val Title = "title"
        const val Description = "description"
    }
}
