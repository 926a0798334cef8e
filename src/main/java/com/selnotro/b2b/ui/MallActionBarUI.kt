/*
 * Base screen that gives the action bar a white background and a dark title on creation.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import com.base.library.ui.ActionBarUI

open class MallActionBarUI : ActionBarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultActionBarBg(resId = android.R.color.white)
        getTitleHelper().setLightMode(false) //暗色
    }
}
