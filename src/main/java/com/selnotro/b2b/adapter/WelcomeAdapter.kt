/*
 * Feeds a ViewPager with one ImageView per entry in drawables, building each page when the pager
 * asks and removing it when the pager lets go. Only the last page reacts to a tap, which sets the
 * "IsFirst" preference to false and then opens LoginUI.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.utils.PreferenceUtils
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.LoginUI

class WelcomeAdapter(private val context: Context) : PagerAdapter() {

    private val drawables: IntArray = intArrayOf(R.mipmap.ic_launcher_round, R.mipmap.ic_launcher_round, R.mipmap.ic_launcher_round)

    override fun getCount(): Int {
        return drawables.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val img = ImageView(context)
        img.setBackgroundResource(drawables[position])
        // With three drawables only position 2 gets the listener, so earlier pages can only be
        // swiped past.
        if (position == drawables.size - 1) {
            // The preference is written before LoginUI starts.
            img.setOnClickListener { PreferenceUtils.setPrefBoolean(context, "IsFirst", false);LoginUI.start(context) }
        }
        container.addView(img)
        return img
    }

    /**
     * A page the pager lets go of leaves the container; it is made again when it comes back.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page object is its own view, so identity is the right test.
        return view === obj
    }
}
