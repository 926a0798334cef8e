/*
 * Carries a contact card (image, card name, nickname, id) as a custom attachment of type ID_CARD.
 * CardAction fills the fields before sending, packData writes them under the companion keys, and
 * parseData reads them back by the same keys.
 */
package com.netease.im.attachment

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.netease.im.config.CustomAttachmentType

class IDCardAttachment: CustomAttachment(CustomAttachmentType.ID_CARD) {

    var icon: String? = null
    var cardName: String? = null
    var nickName: String? = null
    var id: String? = null

    override fun parseData(data: JsonObject?) {
        data?.let {
            // Each key is expected to be present, and an explicit JSON null value becomes a null
            // field.
            icon = if (it.get(Icon) !is JsonNull) {
                it.get(Icon).asString
            } else null
            cardName = if (it.get(CardName) !is JsonNull) {
                it.get(CardName).asString
            } else null
            nickName = if (it.get(NickName) !is JsonNull) {
                it.get(NickName).asString
            } else null
            id = if (it.get(CardID) !is JsonNull) {
                it.get(CardID).asString
            } else null
        }
    }

    override fun packData(): JsonObject? {
        val data = JsonObject()
        // A null field is written as JSON null, so a card packed with missing fields still parses
        // back as nulls.
        data.addProperty(Icon, icon)
        data.addProperty(CardName, cardName)
        data.addProperty(NickName, nickName)
        data.addProperty(CardID, id)
        return data
    }

    /**
     * Wire keys of the card JSON; packData and parseData both depend on them, so changing one
     * affects both sides.
     */
    companion object {
        const val Icon = "cardImageUrl"
        const val CardName = "cardName"
        const val NickName = "cardNickName"
        const val CardID = "cardID"
    }
}
