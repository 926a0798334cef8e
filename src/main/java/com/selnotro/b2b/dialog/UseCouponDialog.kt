/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists coupons plus a
 * trailing "no coupon" row, and reports the pick through make along with the current CouponType.
 * Callers call show(type, couponId) to set the coupon type and the chosen id, and setCouponData to
 * fill the title and list. setSelectCoupon moves the highlight. The inner adapter reads couponId
 * and type from the dialog each time it binds a row or handles a click, so the row whose id
 * matches couponId is drawn selected. Choosing a coupon calls make and dismisses. Choosing the
 * no-coupon row also clears couponId first.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.DiscountCoupon
import com.selnotro.b2b.enum_.CouponType

/**
 * make gets a null coupon when the no-coupon row is chosen, and always gets the type set by the
 * last show call.
 */
class UseCouponDialog(context: Activity, var make: (coupon: DiscountCoupon?, type: CouponType) -> Unit) :
        Dialog(context, R.style.dialog_bottom) {

    var type = CouponType.Store

    /**
     * Null means the no-coupon row is the selected one.
     */
    var couponId: String? = null

    fun show(type: CouponType, couponId: String?) {
        // Both fields are set before show() so the rows bound after it highlight against the new
        // values.
        this.type = type
        this.couponId = couponId
        show()
    }

    fun setCouponData(@StringRes title: Int, coupons: List<DiscountCoupon>?) {
        findViewById<TextView>(R.id.tvTitle).setText(title)
        adapter.resetNotify(coupons)
    }

    fun setSelectCoupon(selectCoupon: DiscountCoupon?) {
        couponId = selectCoupon?.couponId
        adapter.notifyDataSetChanged()
    }

    private val adapter: CouponAdapter

    inner class CouponAdapter(context: Context) : BaseRecyclerAdapter<DiscountCoupon>(context) {
        override fun getItemCount(): Int {
            // One extra position holds the no-coupon row. For example, 3 coupons give 4 rows:
            // positions 0 to 2 are coupons and 3 is the no-coupon row.
            return super.getItemCount() + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_dialog_use_coupon, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            if (position == itemCount - 1) {// last item: use no coupon, selected when no coupon id is set
                holder.itemView.isSelected = couponId == null
                holder.itemView.findViewById<TextView>(R.id.tvCoupon).setText(R.string.mall_dialog_use_coupon_nonuse)
                holder.itemView.setOnClickListener {
                    make(null, type)
                    couponId = null
                    notifyDataSetChanged()
                    dismiss()
                }
            } else {
                // Every position below itemCount - 1 maps directly onto the coupon list.
                val coupon = getItem(position)!!
                // A coupon whose couponId is null is never drawn as selected.
                holder.itemView.isSelected = coupon.couponId?.equals(couponId) ?: false
                with(holder.itemView.findViewById<TextView>(R.id.tvCoupon)) {
                    text = mContext.getString(R.string.mall_dialog_use_coupon_rule,
                            coupon.fillAmount, coupon.reduceAmount.toString(), coupon.startTime, coupon.endTime)
                }
                holder.itemView.setOnClickListener {
                    // couponId is left unchanged here; the highlight moves through setSelectCoupon
                    // or show.
                    make(coupon, type)
                    dismiss()
                }
            }
        }
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_use_coupon, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The content's minimum width is set to the display width in pixels so the dialog spans
        // the screen.
        val metrics = DisplayMetrics(); context.windowManager.defaultDisplay.getMetrics(metrics)
        contentView.minimumWidth = metrics.widthPixels

        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        // Re-applies the edited attributes so the bottom gravity takes effect on the window.
        this.onWindowAttributesChanged(params)
        setCanceledOnTouchOutside(true)
        setContentView(contentView)

        findViewById<TextView>(R.id.btnFinish).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter is created here because it is a val with no initializer, and setCouponData
        // and setSelectCoupon need it.
        adapter = CouponAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
