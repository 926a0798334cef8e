package com.selnotro.b2b.browse

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.MallServer
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView

/** Adds [n] copies of [list]'s item whose [key] is [id] (new ids "<id>-<i>"), changed by [change]. */
fun copy(list: List<JsonObject>, key: String, id: String, n: Int, change: (JsonObject) -> Unit = {}) {
    val o = list.first { it.get(key).asString == id }
    repeat(n) { i -> (list as MutableList<JsonObject>).add(o.deepCopy().also { it.addProperty(key, "$id-$i"); change(it) }) }
}

fun MallServer.copyGoods(id: String, n: Int, change: (JsonObject) -> Unit = {}) = copy(mall.goods, "goodsId", id, n, change)

/** Scrolls the list to its end, where it asks for the next page. */
fun PullRecyclerView.scrollToEnd() {
    repeat(50) { if (swipeRecyclerView.canScrollVertically(1)) swipeRecyclerView.scrollBy(0, 2000) }
}

val PullRecyclerView.count get() = adapter?.itemCount ?: -1

/** Clicks the row at adapter [position] of [rv]. */
fun RecyclerView.clickRow(position: Int) {
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/** The view of the screen's fragment of type [T]. */
inline fun <reified T : Fragment> FragmentActivity.fm(): View = supportFragmentManager.fragments.filterIsInstance<T>().first().view!!
