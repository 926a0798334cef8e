/*
 * Lets the user pick a contact and sends it to the current session as a card message. onClick
 * opens the contacts screen in card mode with a wrapped request code. onActivityResult turns the
 * returned contact into an IDCardAttachment and sends it as a custom message.
 */
package com.netease.im.actions

import android.app.Activity
import android.content.Intent
import com.netease.im.attachment.IDCardAttachment
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.ui.ContactsUI
import java.io.Serializable

class CardAction(): BaseAction(R.mipmap.im_card, R.string.input_panel_card), Serializable {
    /**
     * Base request code: onClick wraps it with makeRequestCode, and onActivityResult matches
     * results against it.
     */
    private val cardRequestCode = 101

    override fun onClick(permissionCheck: Boolean) {
        ContactsUI.start(activity, ContactsSelectType.Card, account, makeRequestCode(cardRequestCode))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data ?: return
        if (cardRequestCode == requestCode && resultCode == Activity.RESULT_OK) {
            val attachment = IDCardAttachment()
            // The cast is to a non-null type, so a result with no Contacts stored under "BEAN"
            // throws here.
            val contacts = data.getSerializableExtra("BEAN") as ContactsBean.Contacts
            attachment.icon = contacts.headIcon
            attachment.cardName = contacts.nickName
            // The contact's account goes into nickName and its nickName into cardName, which
            // packData writes under cardNickName and cardName.
            attachment.nickName = contacts.account
            attachment.id = contacts.imId
            val message = MessageBuilder.createCustomMessage(account, sessionType, attachment)
            sendMessage(message)
        }
    }
}
