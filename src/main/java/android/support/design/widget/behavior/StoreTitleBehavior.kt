/*
 * Fades a LinearLayout title bar in step with a Toolbar it depends on inside a CoordinatorLayout.
 * The Toolbar's y on the first callback is kept as the full-travel reference. Each later change
 * turns the Toolbar's current y into a fraction of that reference. The child's background alpha is
 * set from the complement of that fraction, and a ShadeView inside the child gets the pair of
 * alphas.
 */
package android.support.design.widget.behavior

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.base.library.R
import com.selnotro.b2b.view.ShadeView

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
class StoreTitleBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<LinearLayout>(context, attrs) {

    private var maxHeight: Float = 0F


    override fun layoutDependsOn(parent: CoordinatorLayout, child: LinearLayout, dependency: View)
            = dependency is Toolbar

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: LinearLayout, dependency: View): Boolean {
        // maxHeight is captured only once, from the first callback. If the Toolbar's y is 0 at
        // that moment, it stays 0 and every later call returns before changing any alpha.
        if (maxHeight == 0F) {
            maxHeight = dependency.y
        }


        //移动比例
        if (maxHeight == 0F) return true
        // Example: maxHeight 200 and y 50 give scale 0.25 and scale2 0.75. The background alpha
        // becomes 191, and the ShadeView receives (191, 63, 0, 0).
        val scale = dependency.y / maxHeight
        val scale2 = 1 - dependency.y / maxHeight
        child.background.alpha = (scale2 * 255).toInt()

        var img = child.findViewById<ShadeView>(R.id.iv_image)
        img.setAlpha((scale2 * 255).toInt(), (scale * 255).toInt(), 0, 0)
        return true
    }
}
