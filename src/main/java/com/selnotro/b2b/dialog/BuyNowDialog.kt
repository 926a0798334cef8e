/*
 * Shows a bottom-anchored dialog where the user picks one value for each attribute group and a
 * quantity, then reports the chosen combination. setData fills details, stores the valid
 * combinations in matchingAttr and loads the attribute groups into the outer adapter. Each group
 * row holds a nested flex list of values. A tap goes through AttrClick.change, which records the
 * selection on the group, recomputes filterAttrs with filterMatchingAttr, resets the quantity and
 * refreshes the image and stock text. The finish button passes the first filtered combination and
 * the quantity to onFinish.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.bean.CommodityDetailsBean.Attribute
import com.selnotro.b2b.bean.CommodityDetailsBean.AttributeValue
import com.selnotro.b2b.bean.CommodityDetailsBean.Data
import com.selnotro.b2b.bean.CommodityDetailsBean.Details
import com.selnotro.b2b.bean.CommodityDetailsBean.MatchingAttr
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.CommodityType
import kotlinx.android.synthetic.main.dialog_mall_buy_now.*

class BuyNowDialog(
    val activity: Activity,
    val onFinish: (MatchingAttr?, Int) -> Unit
) : Dialog(activity, R.style.dialog_bottom) {

    // Outer list whose datas are the attribute groups, each holding its current select; AttrClick
    // and filterMatchingAttr read the selections from here.
    private val adapter = BuyNowAdapter(activity)
    // Valid combinations from setData; each entry's attributeIds is a comma-separated list of
    // value ids.
    private var matchingAttr: List<MatchingAttr>? = null
    // Set only in setData; AttrClick.change reads it, so setData has to run before any value is
    // tapped.
    private lateinit var details: Details
    // Combinations that fit every current selection, recomputed on each change; the first entry
    // drives the stock limit, the image and the finish result.
    internal var filterAttrs: List<MatchingAttr>? = null
    var isAddShopCar: Boolean = false

    init {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_mall_buy_now, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val outMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(outMetrics)
        // Stretches the content to the full display width so the bottom dialog spans the screen.
        rootView.minimumWidth = outMetrics.widthPixels
        window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            onWindowAttributesChanged(this)
        }
        setCanceledOnTouchOutside(true)
        setContentView(rootView)

        // Caps the list at 360dp so that many attribute groups scroll instead of pushing the
        // buttons off screen.
        recyclerView.setMaxHeight(DisplayUtil.dp2px(activity, 360f))
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        btnCancel.setOnClickListener {
            dismiss()
        }
        btnFinish.setOnClickListener(OnMultiClickListener {
            when {
                // With no attribute groups it finishes with a null combination; with two groups
                // where only one has a selection, the second branch shows a toast instead.
                null != adapter.datas && adapter.datas!!.isEmpty() -> onFinish(null, adapter.number)
                adapter.datas!!.find { null == it.select } != null -> activity.showToast(R.string.mall_dialog_buy_now_error)
                else -> onFinish(filterAttrs!![0], adapter.number)
            }
        })
    }

    private inner class BuyNowAdapter(context: Context) : BaseRecyclerAdapter<Attribute>(context) {
        private val Item = 0
        private val BottomLayout = 1
        /**
         * Quantity shown in the footer; it starts at 1 and change sets it back to 1.
         */
        var number = 1

        // One extra row for the quantity footer
        override fun getItemCount(): Int {
            return super.getItemCount() + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The footer sits one past the real rows: with 3 groups, positions 0–2 are groups and
            // position 3 is the footer.
            return if (position == super.getItemCount()) {
                BottomLayout
            } else {
                Item
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return if (viewType == BottomLayout) {
                val v = LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now_footer, parent, false)
                RecyclerHolder(v)
            } else {
                val v = LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now, parent, false)
                RecyclerHolder(v)
            }
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            if (getItemViewType(position) == Item) {
                val bean = getItem(position) as Attribute
                holder.setText(com.base.library.R.id.tvTitle, bean.attributeName)
                val recyclerView: RecyclerView = holder.getView(R.id.recyclerView)
                // A recycled holder already has its nested adapter, so only the group is rebound;
                // the first bind sets up the layout, the decoration and the click handling once.
                val adapter: AttributeAdapter? = recyclerView.adapter as AttributeAdapter?
                if (null == adapter) {
                    recyclerView.layoutManager = FlexboxLayoutManager(mContext)
                    val grid = DisplayUtil.dp2px(activity, 10f)
                    recyclerView.addItemDecoration(GridDecoration(mContext).setDivider(grid, grid))
                    // change stores the value on the group and refreshes the whole outer list, so
                    // the enabled states of every other group are recomputed.
                    recyclerView.adapter = AttributeAdapter(mContext, bean.valueList, object : AttrClick(bean) {
                        override fun isCheck(it: AttributeValue): Boolean {
                            return attrGroup.select == it
                        }

                        override fun change(attr: AttributeValue?) {
                            attrGroup.select = attr
                            notifyDataSetChanged()
                            super.change(attr)
                        }
                    })
                } else {
                    // Points the reused AttrClick at this row's group, because the holder may have
                    // shown a different group before.
                    adapter.attr.attrGroup = bean
                    adapter.resetNotify(bean.valueList)
                }
            } else {
                holder.setText(R.id.tvNumber, number.toString())
                holder.setOnClickListener(R.id.btnPlus) {
                    // The limit is 999 when no combination fits, otherwise the first combination's
                    // stock; with a stock of 5 and a count of 5, plus leaves it at 5.
                    val max = if (filterAttrs == null || filterAttrs!!.isEmpty()) {
                        999
                    } else {
                        filterAttrs!![0].stockQuantity
                    }
                    if (number < max) {
                        number++
                    }
                    holder.setText(R.id.tvNumber, number.toString())
                }
                holder.setOnClickListener(R.id.btnPrune) {
                    // The quantity never drops below 1.
                    if (number > 1) {
                        number--
                        holder.setText(R.id.tvNumber, number.toString())
                    }
                }
            }
        }
    }

    private abstract inner class AttrClick(var attrGroup: CommodityDetailsBean.Attribute) {
        /**
         * A value is enabled when some combination fits the selections in the other groups and
         * also contains this value's id. For example, with red selected and combinations "red,S"
         * and "blue,M", S stays enabled and M is disabled.
         */
        fun isEnable(attr: AttributeValue): Boolean {
            if (null == matchingAttr || matchingAttr!!.isEmpty()) {
                return false
            }
            val attrId = attr.attributeValueId
            if (null != attrId && attrId.isNotEmpty()) {
                matchingAttr!!.forEach {
                    if (filterMatchingAttr(it.attributeIds, attrGroup)) {
                        if (it.attributeIds!!.split(",").contains(attrId)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        abstract fun isCheck(it: AttributeValue): Boolean

        open fun change(attr: AttributeValue?) {
            // An empty combination list ends here with no filtering and no refresh.
            if (null != matchingAttr && matchingAttr!!.isEmpty()) {
                return
            }

            // No group is excluded here, so every selection counts; groups with no selection are
            // skipped inside filterMatchingAttr.
            filterAttrs = matchingAttr!!.filter { filterMatchingAttr(it.attributeIds) }
            // Resets the quantity because the stock limit may have changed with the new
            // combination.
            adapter.number = 1
            if (null == filterAttrs || filterAttrs!!.isEmpty()) {
                MallGlideApp.loadOssRound(activity, details.picture, ivIcon, 2f)
            } else {
                MallGlideApp.loadOssRound(activity, filterAttrs!![0].picture, ivIcon, 2f)
            }
            // Once every group has a selection, the first filtered combination's stock is shown;
            // until then it shows the product-wide quantity.
            if (adapter.datas!!.find { it.select == null } == null) {
                tvRepertory.text = activity.getString(R.string.mall_dialog_buy_now_repertory, filterAttrs!![0].stockQuantity.toString(), details.unit)
            } else {
                tvRepertory.text = activity.getString(R.string.mall_dialog_buy_now_repertory, details.quantity, details.unit)
            }
        }
    }

    private inner class AttributeAdapter(
        context: Context,
        beans: List<AttributeValue>?,
        val attr: AttrClick
    ) : BaseRecyclerAdapter<AttributeValue>(context, beans?.toMutableList()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now_style, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: AttributeValue) {
            val tvContent: TextView = holder.getView(R.id.tvContent)
            tvContent.text = bean.attributeValueName
            tvContent.isSelected = attr.isCheck(bean)
            // A selected value stays enabled even when no combination fits it, so it can still be
            // tapped to clear it.
            if (tvContent.isSelected) {
                tvContent.isEnabled = true
            } else {
                tvContent.isEnabled = attr.isEnable(bean)
            }
            // Tapping the selected value passes null and clears the group's selection; tapping any
            // other value selects that value.
            tvContent.setOnClickListener { attr.change(if (tvContent.isSelected) null else bean) }
        }
    }

    // True when every selected value, except the one in attrGroup, is one of the comma-separated matchingIds
    private fun filterMatchingAttr(matchingIds: String?, attrGroup: Attribute? = null): Boolean {
        // Null or empty id lists never match.
        if (null == matchingIds || matchingIds.isEmpty()) {
            return false
        }
        adapter.datas!!.forEach {
            if (null == attrGroup || it.attributeId != attrGroup.attributeId) {
                val attrId = it.select?.attributeValueId
                // Groups with no selection are skipped, so with nothing selected the result is
                // true.
                if (null == attrId || attrId.isEmpty()) {
                    return@forEach
                }
                // The ids are compared whole after splitting on commas, so an id "1" does not
                // match "12".
                if (!matchingIds.split(",").contains(attrId)) {
                    return false
                }
            }
        }
        return true
    }


    fun setData(data: Data) {
        details = data.goodsModel!!
        MallGlideApp.loadOssRound(activity, details.picture, ivIcon, 2f)
        // The Group and Sale sales models show salesPrice; every other model shows minPrice.
        if (CommodityType.Group.type == details.salesModel || CommodityType.Sale.type == details.salesModel) {
            tvPrice.text = String.format(activity.getString(R.string.dollar) + data.goodsModel!!.salesPrice)
        } else {
            tvPrice.text = String.format(activity.getString(R.string.dollar) + data.goodsModel!!.minPrice)
        }
        tvRepertory.text =
            activity.getString(R.string.mall_dialog_buy_now_repertory, details.quantity, details.unit)
        matchingAttr = data.itemsList
        // Loaded last, so the rows are bound after matchingAttr and details are set.
        adapter.resetNotify(data.attributeList)
    }

}
