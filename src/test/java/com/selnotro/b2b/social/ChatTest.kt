/*
 * Runs the chat screen against ImCloud. Text typed in the UI is read back from ImCloud's history,
 * and messages ImCloud delivers from other accounts must appear on screen. Custom JSON messages of
 * types 2, 3 and 1 render as a commodity card, a shared link and a user card, and taps on them
 * start detail screens, checked through the intents Robolectric records. The second test dismisses
 * one team, opens its chat, and then removes a member from another team.
 */
package com.selnotro.b2b.social

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.UserDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Chat one-to-one and in a team through the IM stand-in; card, commodity and share messages. */
class ChatTest : SocialTest() {
    /**
     * single() fails unless exactly one EditText is visible. The send button is then found by its
     * label.
     */
    private fun send(chat: android.app.Activity, text: String) {
        texts(chat.window.decorView).filterIsInstance<EditText>().single().setText(text)
        chat.tap("发送")
    }

    @Test
    fun chatSendsReadsAndShowsCustomMessages() {
        login()
        val chat = chat(IM_SELLER, SessionTypeEnum.P2P)
        chat.awaitShown("华南电子")
        send(chat, "有现货吗")
        // The last history entry must be the text just sent, so the send has reached ImCloud by
        // this line.
        assertEquals("有现货吗", ImCloud.history(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P).last().content)
        // A reply from the other side must show up in the chat that is already open.
        ImCloud.sendText(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P, "有的")
        chat.awaitShown("有的")

        ImCloud.sendCustom(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P,
                """{"type":2,"data":{"commodityImageUrl":"img/g1.png","commodityName":"蓝牙耳机","commodityPrice":"59.00","commodityID":"G1"}}""")
        ImCloud.sendCustom(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P,
                """{"type":3,"data":{"imageIcon":"img/s.png","url":"h5/s.html","title":"春季新品","description":"丝绸新款上市"}}""")
        ImCloud.sendCustom(IM_SELLER, IM_BUYER, SessionTypeEnum.P2P,
                """{"type":1,"data":{"cardImageUrl":"img/avatar_m4.png","cardName":"江南丝绸","cardNickName":"13800000004","cardID":"$IM_SILK"}}""")
        // Waits for the link's title, then checks the commodity name, the price with its currency
        // sign, the link's description and the card's name.
        chat.awaitShown("春季新品")
        assert(chat.shown().containsAll(listOf("蓝牙耳机", "￥59.00", "丝绸新款上市", "江南丝绸")))
        chat.tap("蓝牙耳机")
        // nextStartedActivity takes the recorded intent off the queue, so each check sees only the
        // start that its own tap caused.
        assertEquals(CommodityDetailsUI::class.java.name to "G1", shadowOf(chat).nextStartedActivity.let { it.component!!.className to it.getStringExtra("ID") })
        chat.tap("江南丝绸")
        assertEquals(UserDetailsUI::class.java.name to IM_SILK, shadowOf(chat).nextStartedActivity.let { it.component!!.className to it.getStringExtra("ID") })
        // The header's right image opens the chat partner's details, with the partner's IM id as
        // "ID".
        chat.click(R.id.rightImage)
        assertEquals(IM_SELLER, shadowOf(chat).nextStartedActivity.getStringExtra("ID"))

        val tid = team("采购群", IM_SELLER, IM_BUYER)
        val team = chat(tid, SessionTypeEnum.Team)
        // A team chat's title is the team name followed by the member count.
        team.awaitShown("采购群( 2人)")
        send(team, "大家好")
        assertEquals(MsgTypeEnum.text, ImCloud.history(IM_SELLER, tid, SessionTypeEnum.Team).last().msgType)
        ImCloud.sendText(IM_SELLER, tid, SessionTypeEnum.Team, "欢迎")
        team.awaitShown("欢迎")
        // An incoming team message is shown together with the sender's name.
        assert(team.shown().contains("华南电子"))
    }

    @Test
    fun aChatWhoseTeamIsGoneOutlastsAnotherTeamsRemoval() {
        login()
        val gone = team("旧群", IM_SELLER, IM_BUYER)
        // The team is dismissed before its chat opens. A member removal in a different team must
        // leave this chat's title empty.
        ImCloud.dismissTeam(gone, IM_SELLER)
        val chat = chat(gone, SessionTypeEnum.Team)
        ImCloud.removeMembers(team("采购群", IM_SELLER, IM_BUYER), IM_SELLER, listOf(IM_BUYER))
        idle()
        assertEquals("", chat.findViewById<TextView>(R.id.titleText).text.toString())
    }
}
