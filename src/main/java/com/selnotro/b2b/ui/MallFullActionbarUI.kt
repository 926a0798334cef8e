/*
 * Sets content through setDefaultFullBarBg with a white background, then switches the title to
 * dark mode.
 */
package com.selnotro.b2b.ui

import com.base.library.ui.FullActionBarUI

open class MallFullActionbarUI : FullActionBarUI() {
    override fun setContentView(layoutResID: Int) {
        setDefaultFullBarBg(android.R.color.white, layoutResID)
        getTitleHelper().setLightMode(false) //暗色
    }
}
