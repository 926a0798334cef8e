/*
 * Shows a bottom-anchored dialog that lists discount coupons in up to two sections, platform then
 * store, each led by a title row. Callers pass a callback, then call `setCouponData`, which
 * rebuilds the adapter's flat list of title resource IDs and `DiscountCoupon` items. The adapter
 * picks each row's layout from the item's class and the coupon's `source`. Tapping any coupon row
 * hands it to `make` and closes the dialog. `refresh` redraws the existing rows without rebuilding
 * them.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.DisplayUtil
import com.base.library.view.MaxRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.DiscountCoupon

/**
 * `make` receives the tapped coupon and runs just before the dialog dismisses itself.
 */
class DiscountCouponDialog(context: Activity, val make: (DiscountCoupon) -> Unit) : Dialog(context, R.style.dialog_bottom) {

    /**
     * Created in `init`; `setCouponData` and `refresh` only forward to it.
     */
    private val adapter: DiscountCouponAdapter

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_mall_discount_coupon, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dm = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(dm)
        // Setting the minimum width to the screen's pixel width makes the content span the full
        // screen.
        view.minimumWidth = dm.widthPixels
        val window = window!!
        val attributes = window.attributes
        // The gravity change takes effect through the `onWindowAttributesChanged` call that
        // follows.
        attributes.gravity = Gravity.BOTTOM
        //应用修改后的窗口属性
        onWindowAttributesChanged(attributes)
        setCanceledOnTouchOutside(true)
        setContentView(view)

        findViewById<TextView>(R.id.btnFinish).setOnClickListener { dismiss() }


        // Limits the list height to 440dp, converted to pixels for this screen.
        findViewById<MaxRecyclerView>(R.id.recyclerView).setMaxHeight(DisplayUtil.dp2px(context, 440f))
        findViewById<MaxRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            context
        )
        adapter = DiscountCouponAdapter(context)
        findViewById<MaxRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Replaces all rows; either list may be null.
     */
    fun setCouponData(
            platformCoupons: List<DiscountCoupon>?,
            storeCoupons: List<DiscountCoupon>?
    ) {
        adapter.setCouponData(platformCoupons, storeCoupons)
    }

    /**
     * Redraws from the rows already stored. Because those rows hold the same coupon objects,
     * in-place edits such as a changed `isReceive` show up.
     */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }

    inner class DiscountCouponAdapter(context: Context) :
            BaseRecyclerAdapter<Any>(context) {

        /**
         * These three values are view-type codes; `Title` is a var but is never reassigned here.
         */
        private var Title: Int = 0
        private val Platform: Int = 1
        private val Store: Int = 2

        /**
         * Mixed rows: Int string-resource IDs for section titles and `DiscountCoupon` entries.
         */
        private val beans = mutableListOf<Any>()
        private var platformCoupon: List<DiscountCoupon>? = null
        private var storeCoupon: List<DiscountCoupon>? = null

        fun setCouponData(
                platformCoupons: List<DiscountCoupon>?,
                storeCoupons: List<DiscountCoupon>?
        ) {
            this.platformCoupon = platformCoupons
            this.storeCoupon = storeCoupons

            // Example: 2 platform coupons and a null store list give [platform title, p1, p2], so
            // 3 rows. A section whose list is null or empty gets no title.
            beans.clear()
            if ((platformCoupon?.size ?: 0) > 0) {
                beans.add(R.string.mall_dialog_discount_coupon_platform)
                beans.addAll(platformCoupon!!)
            }
            if ((storeCoupon?.size ?: 0) > 0) {
                beans.add(R.string.mall_dialog_discount_coupon_store)
                beans.addAll(storeCoupon!!)
            }

            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return beans.size
        }

        /**
         * Any non-coupon item is a title. A coupon with `source` "1" is Platform; any other value,
         * including null, is Store. This holds regardless of which list the coupon came from.
         */
        override fun getItemViewType(position: Int): Int {
            val data = beans[position]
            return if (data is DiscountCoupon) {
                if (data.source == "1") Platform else Store
            } else Title
        }

        /**
         * Every type not matching Platform or Store gets the title layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder: RecyclerHolder
            if (viewType == Platform) {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mall_discount_coupon_platform, parent, false)
                holder = RecyclerHolder(view)
            } else if (viewType == Store) {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mall_discount_coupon_store, parent, false)
                holder = RecyclerHolder(view)
            } else {
                val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_mall_discount_coupon_title, parent, false)
                holder = RecyclerHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Recomputes the type from `beans`, so the casts below rely on the list not changing
            // between creating and binding a row.
            val itemViewType = getItemViewType(position)
            if (itemViewType == Title) {
                // The title text view ID comes from the library's R, while coupon rows use the
                // app's IDs.
                holder.setText(com.base.library.R.id.tvTitle, beans[position] as Int)
            } else if (itemViewType == Platform) {
                val bean = beans[position] as DiscountCoupon
                // Rows with `isReceive` "1" are marked selected, and that state chooses the "have"
                // or "take now" button text.
                holder.itemView.isSelected = bean.isReceive == "1"
                holder.setText(
                    R.id.btnTakeNow,
                    if (holder.itemView.isSelected) R.string.mall_dialog_discount_coupon_have
                    else R.string.mall_dialog_discount_coupon_take_now
                )
                holder.setText(R.id.tvAmount, bean.reduceAmount.toString())
                holder.setText(
                    R.id.tvRule,
                    mContext.getString(R.string.mall_dialog_discount_coupon_rule, bean.fillAmount)
                )
                // The listener covers the whole row and fires for received coupons too.
                holder.itemView.setOnClickListener {
                    make.invoke(bean)
                    dismiss()
                }
            } else if (itemViewType == Store) {
                val bean = beans[position] as DiscountCoupon
                holder.itemView.isSelected = bean.isReceive == "1"
                holder.setText(
                    R.id.btnTakeNow,
                    if (holder.itemView.isSelected) R.string.mall_dialog_discount_coupon_have
                    else R.string.mall_dialog_discount_coupon_take_now
                )
                holder.setText(R.id.tvAmount, bean.reduceAmount.toString())
                holder.setText(
                    R.id.tvRule,
                    mContext.getString(R.string.mall_dialog_discount_coupon_rule, bean.fillAmount)
                )
                // Store rows match platform rows but also show the validity period from
                // `startTime` to `endTime`.
                holder.setText(
                    R.id.tvInDate,
                    mContext.getString(
                        R.string.mall_dialog_discount_coupon_in_date,
                        bean.startTime,
                        bean.endTime
                    )
                )
                holder.itemView.setOnClickListener {
                    make.invoke(bean)
                    dismiss()
                }
            }
        }
    }

}
