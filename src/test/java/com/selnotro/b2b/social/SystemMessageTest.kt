/*
 * Opens system messages grouped by type. The subscriptions group shows an unread count, opens the
 * store's article list, and clears the count once the server marks both articles read. The mail
 * group shows a sender and subject and opens the notice screen.
 */
package com.selnotro.b2b.social

import android.content.Intent
import backend.strings
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.ui.PersonalEmailNoticeUI
import com.selnotro.b2b.ui.SubscribeArticleListUI
import com.selnotro.b2b.ui.SystemMessageUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** System messages by group: subscriptions (read on open) and mail. */
class SystemMessageTest : SocialTest() {
    /**
     * Each group is opened as its own screen, with the MessageType passed as "TYPE".
     */
    private fun open(type: MessageType) = start(SystemMessageUI::class.java, Intent(app, SystemMessageUI::class.java).putExtra("TYPE", type))

    @Test
    fun groupsShowUnreadAndOpenTheirMessages() {
        login()
        val subscribed = open(MessageType.Subscribe)
        subscribed.awaitShown("江南丝绸坊")
        // Two unread articles are shown as the count "2".
        assert(subscribed.shown().contains("2"))
        subscribed.tap("江南丝绸坊")
        val articles = shadowOf(subscribed).nextStartedActivity
        assertEquals(SubscribeArticleListUI::class.java.name, articles.component!!.className)
        assertEquals("S2", articles.getStringExtra("ID"))
        // Opening the group writes both articles to the buyer's read list on the server.
        await("articles read") { synchronized(server.mall) { server.mall.memberByAccount(BUYER)!!.strings("readArticles").size == 2 } }
        // The count disappears once the articles are read.
        await("the count to clear") { !subscribed.shown().contains("2") }

        val mail = open(MessageType.Email)
        mail.awaitShown("华南电子")
        assert(mail.shown().contains("耳机报价单"))
        mail.tap("华南电子")
        // A mail row opens the notice screen.
        assertEquals(PersonalEmailNoticeUI::class.java.name, shadowOf(mail).nextStartedActivity.component!!.className)
    }
}
