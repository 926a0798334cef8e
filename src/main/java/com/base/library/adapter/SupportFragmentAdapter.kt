/*
 * Shows a fixed list of fragments as pager pages, using each fragment's root view as the page
 * object. A fragment is added to the manager the first time its page is requested. Its view is put
 * into the container only if it has no parent yet. Pages are never taken out again.
 */
package com.base.library.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class SupportFragmentAdapter(private val fmManager: FragmentManager, private val fms: List<Fragment>) : PagerAdapter() {

    override fun getCount(): Int {
        return fms.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fm = fms[position]
        if (!fm.isAdded) { // 如果未被添加  就开启事务添加
            val ft = fmManager.beginTransaction()
            ft.add(fm, fm.javaClass.simpleName)
            ft.commitAllowingStateLoss()
            // Runs the add at once, so the fragment's view is set up before it is read below.
            fmManager.executePendingTransactions()
        }

        if (fm.view!!.parent == null)
            container.addView(fm.view)// 为viewpager增加布局

        return fm.view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
}
