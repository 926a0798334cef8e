/*
 * Shows a bottom-sheet dialog that lists product parameters, one row per ProductParams, with the
 * name and its values joined by commas. The init block inflates the layout, stretches it to the
 * screen width, anchors the window to the bottom, and attaches the adapter to the list. setData
 * then swaps in the rows through the adapter's resetNotify. Either the Finish button or a touch
 * outside closes the dialog.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.view.MaxRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityDetailsBean

class ProductParamsDialog(context: Activity) : Dialog(context, R.style.dialog_bottom) {

    /**
     * Property initializers run before the init block below, so the adapter already exists when
     * init attaches it to the list.
     */
    private val adapter = ProductParamsAdapter(context)

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_product_params, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        // Setting the minimum width to the screen width, for example 1080 px, makes the sheet span
        // the whole bottom edge even though its layout wraps its content.
        contentView.minimumWidth = metrics.widthPixels
        val window = this.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        onWindowAttributesChanged(attributes)
        setCanceledOnTouchOutside(true)
        setContentView(contentView)

        // Dialog.findViewById searches the view passed to setContentView, so these lookups have to
        // come after it.
        findViewById<TextView>(R.id.btnFinish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        val recyclerView = findViewById<MaxRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        findViewById<MaxRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * This can be called before or after show, because it only replaces the adapter's rows.
     */
    fun setData(params: MutableList<CommodityDetailsBean.ProductParams>?) {
        adapter.resetNotify(params)
    }

    class ProductParamsAdapter(context: Context) : BaseRecyclerAdapter<CommodityDetailsBean.ProductParams>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val contentView = LayoutInflater.from(mContext).inflate(R.layout.item_mall_product_params, parent, false)
            return RecyclerHolder(contentView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityDetailsBean.ProductParams) {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tvProductKey).text = bean.propertyName
                // Each value gets a leading comma, and the first one is stripped below. For
                // example, Red and Blue give ",Red,Blue" and then "Red,Blue". A null or empty
                // valueList leaves an empty string.
                var values = ""
                bean.valueList?.let {
                    for (productValue in it) {
                        values += "," + productValue.propertyValue
                    }
                }
                if (values.isNotEmpty())
                    values = values.substring(1)
                findViewById<TextView>(R.id.tvProductValue).text = values
            }
        }

    }
}
