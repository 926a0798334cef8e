/*
 * Opens a store's article list already subscribed and checks it lists articles. It turns the
 * subscription off, confirmed on the server's collection of type "3" for S2, and then checks that
 * the service and store buttons start the chat and store screens.
 */
package com.selnotro.b2b.social

import android.content.Intent
import com.netease.im.ui.ChatUI
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.MessageType
import com.selnotro.b2b.ui.StoreDetailsUI
import com.selnotro.b2b.ui.SubscribeArticleListUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A store's subscribed articles: the list, the subscribe toggle, chat and the store. */
class SubscribeArticleTest : SocialTest() {
    @Test
    fun articlesToggleSubscriptionChatAndStore() {
        login()
        val ui = start(SubscribeArticleListUI::class.java, Intent(app, SubscribeArticleListUI::class.java)
                .putExtra("ID", "S2").putExtra("TITLE", "江南丝绸").putExtra("TYPE", MessageType.Subscribe))
        ui.awaitShown("如何辨别真丝")
        assert(ui.shown().contains("新款真丝围巾上架"))
        // The user starts out subscribed, so the toggle offers to cancel.
        ui.awaitShown(ui.getString(R.string.subscribe_cancel))
        ui.click(R.id.btnCollect)
        ui.awaitShown(ui.getString(R.string.subscribe))
        // Read under the server's lock: the type "3" collection for S2 is gone.
        assertFalse(synchronized(server.mall) { server.mall.isCollected(server.mall.memberByAccount(BUYER)!!, "3", "S2") })

        // The service button opens a chat with the silk account.
        ui.click(R.id.btnService)
        val chat = shadowOf(ui).nextStartedActivity
        assertEquals(ChatUI::class.java.name, chat.component!!.className)
        assertEquals(IM_SILK, chat.getStringExtra("account"))
        ui.click(R.id.btnStore)
        val store = shadowOf(ui).nextStartedActivity
        assertEquals(StoreDetailsUI::class.java.name, store.component!!.className)
        assertEquals("S2", store.getStringExtra("ID"))
    }
}
