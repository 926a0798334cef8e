/*
 * A full-screen image viewer. start packs the paths and the start index into a serializable
 * PreviewList extra, and onCreate reads it back to fill a ViewPager of zoomable PhotoViews loaded
 * through GlideUtil. The tvNum counter shows "current/total", is hidden when there are zero or one
 * images, and is refreshed by the page-change listener. Tapping any image closes the screen.
 */
package com.lanbetec.library.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.R
import com.base.library.ui.FullUI
import com.base.library.utils.GlideUtil
import com.bm.library.PhotoView
import kotlinx.android.synthetic.main.ui_preview.*
import java.io.Serializable

class PreviewUI : FullUI() {

    private var bean: PreviewList? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_preview)
        // The cast throws if the extra is absent or of another type, so this screen must be opened
        // through start.
        bean = intent.getSerializableExtra(data) as PreviewList
        bean?.let { bean ->
            if (bean.imagePaths.size <= 1) {
                tvNum.visibility = View.GONE
            }
            // Sets a 15 dp gap between pages, converted to pixels; at density 3 that is 45 px.
            viewPager.pageMargin = (15 * this.resources.displayMetrics.density).toInt()
            viewPager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return bean.imagePaths.size
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view === `object`
                }

                // Each page gets a new PhotoView, and destroyItem removes it again.
                // isViewFromObject can compare by identity because the view itself is returned as
                // the page's key object.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val view = PhotoView(this@PreviewUI)
                    view.enable()
                    view.scaleType = ImageView.ScaleType.FIT_CENTER
                    GlideUtil.load(this@PreviewUI, bean.imagePaths[position], view)
                    container.addView(view)
                    view.setOnClickListener { finish() }
                    return view
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // position is zero-based, so the second page shows as 2/n.
                    tvNum.text = String.format("%s/%s", position + 1, viewPager.adapter?.count)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
            // The start position 0 selects no new page, so the counter is set here first.
            tvNum.text = String.format("%s/%s", bean.position + 1, bean.imagePaths.size)
            viewPager.currentItem = bean.position
        }
    }

    /**
     * It is Serializable so it can travel as the intent extra, and its position defaults to the
     * first image.
     */
    private class PreviewList(val imagePaths: List<String>, val position: Int = 0) : Serializable

    companion object {
        private const val data = "data"

        fun start(context: Context, imagePaths: List<String>, position: Int = 0) {
            context.startActivity(Intent(context, PreviewUI::class.java).putExtra(data, PreviewList(imagePaths, position)))
        }
    }
}
