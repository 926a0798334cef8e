package com.selnotro.b2b.social

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.ImCloud
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.base.library.view.HomeTabGroup
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.R
import com.selnotro.b2b.fragment.HomeMessageFm
import com.selnotro.b2b.ui.HomeUI
import backend.obj
import backend.now
import backend.s
import org.junit.Assert.assertTrue

/** What the social screens' tests share: reading and tapping what a screen shows, the seeded IM ids, teams. */
abstract class SocialTest : AppTestBase() {
    companion object {
        const val IM_BUYER = "im13800000001"
        const val IM_SELLER = "im13800000002"
        const val IM_SILK = "im13800000004"
    }

    /** Lays [root] out on a phone-sized screen, as a frame would. */
    protected fun layout(root: View): View {
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
        }
        return root
    }

    /** The visible text views under [root] once laid out. */
    protected fun texts(root: View): List<TextView> {
        layout(root)
        fun walk(v: View): List<TextView> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(root)
    }

    protected fun Activity.shown() = texts(window.decorView).map { it.text.toString() }

    protected fun Activity.awaitShown(text: String) = await("\"$text\" shown in ${javaClass.simpleName}") { shown().contains(text) }

    /** Taps the nearest view that listens to clicks, from the text view showing [text] up. */
    protected fun tapText(root: View, text: String) {
        val tv = texts(root).firstOrNull { it.text.toString() == text }
        assertTrue("\"$text\" not shown", tv != null)
        generateSequence(tv as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    protected fun Activity.tap(text: String) = tapText(window.decorView, text)

    /** The home screen's message tab, selected as the user does. */
    protected fun messageTab(home: HomeUI): HomeMessageFm {
        val tabs = generateSequence(listOf(home.window.decorView)) { l -> l.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }
                .flatten().first { it is HomeTabGroup } as ViewGroup
        tabs.getChildAt(2).performClick()
        idle()
        return home.supportFragmentManager.fragments.filterIsInstance<HomeMessageFm>().single()
    }

    /** A team the backend and the IM cloud both hold, as the backend's CreateTeam makes it. */
    protected fun team(name: String, owner: String, vararg others: String): String = synchronized(server.mall) {
        val tid = server.mall.nextId("T")
        server.mall.teams.add(obj("tid" to tid, "tname" to name, "owner" to server.mall.memberByIm(owner)!!.s("memberId"),
                "members" to listOf(owner) + others, "createDate" to now()))
        ImCloud.createTeam(tid, name, owner, others.toList())
        tid
    }

    protected fun chat(id: String, type: SessionTypeEnum): ChatUI = start(ChatUI::class.java, Intent(app, ChatUI::class.java)
            .putExtra("account", id).putExtra("type", type))
}
