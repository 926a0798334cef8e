/*
 * Stacks three centered ImageViews in a FrameLayout and fills them from the ShadeView styled
 * attributes: the background first, then the top drawable, then the default, so later ones draw
 * above earlier ones. setAlpha resizes the background to a given size and fades the layers. The
 * background and top layers share one alpha, and the default layer takes its own.
 */
package com.selnotro.b2b.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.selnotro.b2b.R

class ShadeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val bgImageView: ImageView
    private val transparentImageView: ImageView
    val defaultImageView: ImageView
    /**
     * The max sizes are read once from attributes and default to 0 when unset; changing these vars
     * later does not update bgImageView.
     */
    var bgMaxWidth: Int
    var bgMaxHeight: Int

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ShadeView)
        val bg = array.getDrawable(R.styleable.ShadeView_shadeBackground)
        val default = array.getDrawable(R.styleable.ShadeView_shadeDefault)
        val top = array.getDrawable(R.styleable.ShadeView_shadeTop)
        bgMaxWidth = array.getDimensionPixelSize(R.styleable.ShadeView_shadeMaxWidth, 0)
        bgMaxHeight = array.getDimensionPixelSize(R.styleable.ShadeView_shadeMaxHeight, 0)
        // The attributes are read before recycle, since the TypedArray must not be used after it.
        array.recycle()

        bgImageView = ImageView(context)
        bgImageView.maxWidth = bgMaxWidth
        bgImageView.maxHeight = bgMaxHeight
        val bgParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER)
        addView(bgImageView, bgParams)

        transparentImageView = ImageView(context)
        val transparentParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER)
        addView(transparentImageView,transparentParams)

        defaultImageView = ImageView(context)
        val defaultParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER)
        // Added last, so the default drawable is drawn above the other two.
        addView(defaultImageView, defaultParams)

        bgImageView.setImageDrawable(bg)
        defaultImageView.setImageDrawable(default)
        transparentImageView.setImageDrawable(top)
    }

    /**
     * This does not override View.setAlpha(Float), because its parameters differ; the alphas are
     * imageAlpha values, 0 to 255.
     */
    fun setAlpha(defaultAlpha: Int, transparentAlpha: Int,bgWidth: Int,bgHeight: Int) {
        // Reassigning the params makes the new width and height take effect. It asks for a new layout, which calls
        // the app bar's offset listener and so this again: only a changed size is set.
        if (bgImageView.layoutParams.width != bgWidth || bgImageView.layoutParams.height != bgHeight) {
            bgImageView.layoutParams.width = bgWidth
            bgImageView.layoutParams.height = bgHeight
            bgImageView.layoutParams = bgImageView.layoutParams
        }
        // The background and top layers fade together on transparentAlpha, while the default layer
        // fades independently.
        bgImageView.imageAlpha = transparentAlpha
        defaultImageView.imageAlpha = defaultAlpha
        transparentImageView.imageAlpha = transparentAlpha
    }
}
