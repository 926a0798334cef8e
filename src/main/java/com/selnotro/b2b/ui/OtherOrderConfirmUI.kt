/*
 * Shows the order-confirmation layout with a back button, title and action-bar divider, and adds
 * no state or click handling of its own.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import com.selnotro.b2b.R

class OtherOrderConfirmUI : MallFullActionbarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_other_confirm)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, getString(R.string.mall_ui_order_confirm_title))
        titleHelper.showActionBarLine(true)
    }
}
