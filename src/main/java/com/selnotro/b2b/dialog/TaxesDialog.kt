/*
 * Shows a bottom-sheet dialog with the dialog_mall_taxes layout at full screen width, anchored to
 * the bottom. The Finish button or a touch outside closes it. The content comes only from the
 * layout.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.selnotro.b2b.R
import android.widget.TextView

class TaxesDialog(context: Activity) : Dialog(context, R.style.dialog_bottom) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_taxes, null)
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        contentView.minimumWidth = metrics.widthPixels
        val window = this.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        onWindowAttributesChanged(attributes)
        setCanceledOnTouchOutside(true)
        setContentView(contentView)

        findViewById<TextView>(R.id.btnFinish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

    fun setData() {

    }
}
