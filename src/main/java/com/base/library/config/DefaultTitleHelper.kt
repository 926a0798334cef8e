/*
 * Drives a custom title bar view. It finds the back button, title, right image, right text and
 * divider by id, routes their clicks to an optional listener, and hides them all on construction,
 * so callers show the parts they want afterwards. The show methods do nothing when their view was
 * not found. setLightMode switches the back icon and the text colours between white and black.
 */
package com.base.library.config

import android.graphics.Color
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.R

class DefaultTitleHelper(val actionBar: View, val titleClick: TitleClickListener? = null) {

    val tvTitle: TextView?

    val back: ImageView?

    val ivRight: ImageView?

    val tvRight: TextView?

    val actionBarLine: View?


    init {

        // Any of these lookups may return null when the layout lacks that id, which is why every
        // method checks for null before use.
        this.tvTitle = actionBar.findViewById<View>(R.id.titleText) as TextView?
        back = actionBar.findViewById<View>(R.id.back) as ImageView?
        ivRight = actionBar.findViewById<View>(R.id.rightImage) as ImageView?
        tvRight = actionBar.findViewById<View>(R.id.rightText) as TextView?
        actionBarLine = actionBar.findViewById<View>(R.id.actionBarLine)

        // One listener serves all four views and picks the callback by identity: the right image
        // and the right text both go to rightClick. With no listener, clicks do nothing.
        val onClick = View.OnClickListener { v ->
            titleClick?.run {
                if (v === back) {
                    leftClick(v)
                } else if (v === ivRight || v === tvRight) {
                    rightClick(v)
                } else if (v === tvTitle) {
                    titleClick(v)
                }
            }
        }

        back?.setOnClickListener(onClick)
        tvTitle?.setOnClickListener(onClick)
        ivRight?.setOnClickListener(onClick)
        tvRight?.setOnClickListener(onClick)

        titleGoneAll()
    }

    fun titleGoneAll() {
        showBack(false)
        showRightImage(false)
        showRightText(false, 0)
        showTitle(false, 0)
        showActionBarLine(false)
    }

    fun showBack(visible: Boolean, @DrawableRes icon: Int = 0) {
        if (back == null) return

        // Clickability follows visibility, so a hidden back button takes no taps. Hiding uses
        // INVISIBLE, which keeps its space in the layout, while the title and right text use GONE.
        back.isClickable = visible
        if (visible) {
            back.visibility = View.VISIBLE
            // An icon of 0 keeps the current image.
            if (icon != 0) {
                back.setImageResource(icon)
            }

        } else back.visibility = View.INVISIBLE
    }

    fun showTitle(visible: Boolean, text: String?) {
        if (tvTitle == null) return

        if (visible) {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = text

        } else tvTitle.visibility = View.GONE
    }

    /**
     * titleGoneAll calls this overload with 0; that is harmless because the resource is only read
     * when visible is true.
     */
    fun showTitle(visible: Boolean, @StringRes text: Int) {
        if (tvTitle == null) return
        if (visible) {

            tvTitle.visibility = View.VISIBLE
            tvTitle.setText(text)

        } else tvTitle.visibility = View.GONE
    }


    fun showRightImage(visible: Boolean, @DrawableRes imageResourceId: Int = 0) {
        if (ivRight == null) return

        ivRight.isClickable = visible
        if (visible) {
            ivRight.visibility = View.VISIBLE
            if (imageResourceId != 0) ivRight.setImageResource(imageResourceId)

        } else ivRight.visibility = View.INVISIBLE
    }


    fun showRightText(visible: Boolean, @StringRes text: Int) {
        if (tvRight == null) return

        tvRight.isClickable = visible
        if (visible) {
            tvRight.visibility = View.VISIBLE
            tvRight.setText(text)

        } else tvRight.visibility = View.GONE
    }

    fun showRightText(visible: Boolean, text: String) {

        if (tvRight == null) return

        tvRight.isClickable = visible
        if (visible) {
            tvRight.visibility = View.VISIBLE
            tvRight.text = text

        } else tvRight.visibility = View.GONE
    }


    fun showActionBarLine(show: Boolean) {
        if (actionBarLine == null) return

        if (show) {
            actionBarLine.visibility = View.VISIBLE
        } else {
            actionBarLine.visibility = View.GONE
        }
    }


    /**
     * All three callbacks have empty defaults, so an implementer overrides only the ones it needs.
     */
    interface TitleClickListener {

        fun leftClick(v: View) {}

        fun rightClick(v: View) {}

        fun titleClick(v: View) {}

    }


    /**
     * Leaves the right image untouched. A later showBack with a nonzero icon replaces the back
     * icon set here.
     */
    fun setLightMode(on: Boolean) {
        if (on) {
            back?.setImageResource(R.mipmap.icon_back_white)
            tvTitle?.setTextColor(Color.WHITE)
            tvRight?.setTextColor(Color.WHITE)
        } else {
            back?.setImageResource(R.mipmap.icon_back_black)
            tvTitle?.setTextColor(Color.BLACK)
            tvRight?.setTextColor(Color.BLACK)
        }

    }

}
