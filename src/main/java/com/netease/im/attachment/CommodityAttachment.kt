/*
 * Carries a commodity's image, name, price and id as a custom message attachment of type
 * COMMODITY. packData writes the four fields under the companion keys, and parseData reads them
 * back by the same keys, so the two must stay in step.
 */
package com.netease.im.attachment

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.netease.im.config.CustomAttachmentType

class CommodityAttachment: CustomAttachment(CustomAttachmentType.COMMODITY) {

    var icon: String? = null
    var name: String? = null
    var price: String? = null
    var id: String? = null

    override fun parseData(data: JsonObject?) {
        data?.let {
            // Each key is expected to be present, and an explicit JSON null value becomes a null
            // field.
            icon = if (it.get(Icon) !is JsonNull) {
                it.get(Icon).asString
            } else null
            name = if (it.get(Name) !is JsonNull) {
                it.get(Name).asString
            } else null
            price = if (it.get(Price) !is JsonNull) {
                it.get(Price).asString
            } else null
            id = if (it.get(CommodityId) !is JsonNull) {
                it.get(CommodityId).asString
            } else null
        }
    }

    override fun packData(): JsonObject? {
        val data = JsonObject()
        // A null field is stored as JSON null, which parseData turns back into null.
        data.addProperty(Icon, icon)
        data.addProperty(Name, name)
        data.addProperty(Price, price)
        data.addProperty(CommodityId, id)
        return data
    }

    /**
     * Wire keys in the packed JSON; renaming one stops parseData from reading data packed under
     * the old key.
     */
    companion object {
        const val Icon = "commodityImageUrl"
        const val Name = "commodityName"
        const val Price = "commodityPrice"
        const val CommodityId = "commodityID"
    }
}
