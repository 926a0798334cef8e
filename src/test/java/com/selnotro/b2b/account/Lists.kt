package com.selnotro.b2b.account

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.selnotro.b2b.R
import com.selnotro.b2b.fragment.HomeMineFm
import com.selnotro.b2b.ui.HomeUI
import org.robolectric.Shadows.shadowOf

/** The first RecyclerView in this view's tree (a dialog's decor view, a screen's content). */
fun View.firstList(): RecyclerView = findList(this) ?: error("no list in $this")

private fun findList(v: View): RecyclerView? = v as? RecyclerView
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { findList(g.getChildAt(it)) }.firstOrNull() }

/** Lays the list out at phone size and taps its item [index], as a user would. */
fun RecyclerView.tap(index: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    val holder = findViewHolderForAdapterPosition(index) ?: error("no item $index of ${adapter?.itemCount}")
    check(holder.itemView.performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Selects the Mine tab (the fifth tab button) and returns the Mine fragment's view (other tabs reuse its ids). */
fun HomeUI.mineTab(): View {
    (findViewById<View>(R.id.tabHome).parent as ViewGroup).getChildAt(4).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return supportFragmentManager.fragments.first { it is HomeMineFm }.view!!
}

/** Taps the view [id] inside this view. */
fun View.tap(id: Int) {
    check(findViewById<View>(id).performClick())
    shadowOf(Looper.getMainLooper()).idle()
}
