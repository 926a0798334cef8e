/*
 * Shows a bottom dialog where the user picks a booth, an area that belongs to that booth, booth
 * seats on an external page, and a payment mode. When all four are chosen, the finish button calls
 * onFinish. The outer adapter has four fixed rows. The three list rows hold inner flex adapters
 * that read and write the dialog's shared selection fields. After a click, the booth and area
 * adapters call the outer adapter's notifyDataSetChanged, so every row redraws. Seat choices come
 * back through setSelectIds, which attaches the event to the matching area and selects it.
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
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.config.decoration.GridDecoration
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.event.BoothSelectEvent
import com.selnotro.b2b.ui.BoothSelectUI
import kotlinx.android.synthetic.main.dialog_mall_booth_buy_now.*

class BoothBuyDialog(val context: Activity, val data: CommodityDetailsBean.Data, val onFinish: () -> Unit) :
    Dialog(context, R.style.dialog_bottom) {
    // Assigned in init; the inner adapters call notifyDataSetChanged on it so that a choice in one
    // row redraws the others.
    private val adapter: BuyNowAdapter

    // Defaults to the first booth in init; it is reset only by a click in BoothAdapter.
    var selectBooth: CommodityDetailsBean.Attribute? = null

    // Holds the area, and through its event the seat choice; it is cleared when the booth changes
    // to one the area does not belong to.
    var selectAttr: CommodityDetailsBean.MatchingAttr? = null

    // Stays null until the user taps a payment option, which keeps the finish button blocked.
    var selectPayMode: NameType? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_mall_booth_buy_now, null)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dm = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(dm)

        // Setting the minimum width to the screen width lets the bottom dialog span the whole
        // screen.
        view.minimumWidth = dm.widthPixels
        // The attributes are changed in place and then passed back through
        // onWindowAttributesChanged so the bottom gravity takes effect.
        window!!.attributes.apply {
            gravity = Gravity.BOTTOM
            onWindowAttributesChanged(this)
        }
        setCanceledOnTouchOutside(true)
        // The synthetic views used below (recyclerView, ivIcon, the text views and buttons) are
        // looked up in the dialog's content, so they must come after setContentView.
        setContentView(view)

        recyclerView.setMaxHeight(DisplayUtil.dp2px(context, 360f))
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = BuyNowAdapter(context)
        recyclerView.adapter = adapter

        // Must be set before the list is laid out, because the area row reads selectBooth!!; an
        // empty attributeList throws here.
        selectBooth = data.attributeList!![0]

        val bean = data.goodsModel!!
        MallGlideApp.loadOssRound(context, data.goodsModel!!.picture, ivIcon, 2f)
        tvPrice.text = String.format(context.getString(R.string.dollar) + data.goodsModel?.salesPrice)
        // The second format argument is left empty.
        tvRepertory.text = context.getString(R.string.mall_dialog_buy_now_repertory, bean.quantity, "")

        btnCancel.setOnClickListener { dismiss() }

        btnFinish.setOnClickListener(OnMultiClickListener {
            // A chosen area is not enough: it must also carry the seat event stored by
            // setSelectIds, so the user has to pick seats first.
            if (selectBooth == null || selectAttr == null || selectAttr!!.event == null || selectPayMode == null) {
                context.showToast(R.string.mall_ui_user_details_booth_empty)
            } else {
                onFinish()
            }
        })
    }


    // Rows by view type: 0 booth, 1 area, 2 booth seat picker, 3 payment mode
    inner class BuyNowAdapter(context: Context) : BaseRecyclerAdapter<Any>(context) {
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Row 2 is a plain text row with no inner list.
            if (getItemViewType(position) != 2) {
                val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.recyclerView)
                // Inner adapters are attached only once, when the row is created, so binding just
                // redraws them to match the current selections; the area row refilters by the booth.
                if (position == 1) (recyclerView.adapter as AttributeAdapter).resetNotify(data.itemsList?.filter { it.boothType == selectBooth!!.attributeId })
                recyclerView.adapter!!.notifyDataSetChanged()
            } else {
                // The seat count comes from the selected area's event, so it changes as soon as a
                // different area is selected.
                if (selectAttr?.event?.num == null) {
                    holder.setText(R.id.tvBooth, "")
                } else {
                    holder.setText(R.id.tvBooth, "已选择${selectAttr?.event?.num}个展位")
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = when (viewType) {
                2 -> LayoutInflater.from(mContext).inflate(R.layout.item_mall_dialog_buy_booth, parent, false)
                else -> LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now, parent, false)
            }
            val holder = RecyclerHolder(view)
            if (viewType != 2) {

                // Gives the same 10dp gap horizontally and vertically between the flex items.
                val decorationSize = DisplayUtil.dp2px(context, 10f)

                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                    FlexboxLayoutManager(context)
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView)
                    .addItemDecoration(GridDecoration(mContext).setDivider(decorationSize, decorationSize))
                when (viewType) {
                    0 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = "选择摊位"
                        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = BoothAdapter()
                    }
                    1 -> {

                        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = "选择区域"

                        // This fills the area row the first time; later binds replace the list
                        // through resetNotify.
                        val attrBeans = arrayListOf<CommodityDetailsBean.MatchingAttr>()


                        data.itemsList?.forEach {
                            // Areas are filtered by the booth selected; each rebind refilters.
                            if (it.boothType == selectBooth!!.attributeId) {
                                attrBeans.add(it)
                            }
                        }
                        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = AttributeAdapter(attrBeans)
                    }
                    3 -> {
                        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = "付款方式"
                        // NameType is not a data class, so the highlight in NameTypeAdapter
                        // matches these exact instances by identity.
                        val list = mutableListOf(NameType("线下付款", "1"), NameType("在线付款", "0"))
                        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = NameTypeAdapter(list)
                    }
                }

            } else {

                // The whole seat row opens the seat page, but only once an area is chosen.
                holder.itemView.setOnClickListener {

                    if (selectAttr == null) {
                        context.showToast("请选择区域")
                        return@setOnClickListener
                    }

                    // The page gets the goods, store and area ids; seats picked earlier for this
                    // area are added so the page can show them again.
                    var url =
                        "http://mall.example/h5/index/zhan/index.html?goodsId=${data.goodsModel?.goodsId}&storeId=${data.goodsModel?.storeId}&quattributeIds=${selectAttr!!.attributeIds}"
                    if (selectAttr!!.event != null && selectAttr!!.event!!.selectIds != null) {
                        url += "&id=${selectAttr!!.event!!.selectIds}"
                    }

                    BoothSelectUI.start(context, url)
                }
            }
            return holder
        }

        override fun getItemCount(): Int {
            // Always four rows, and getItemViewType returns the position, so each row's view type
            // equals its index.
            return 4
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }

    // Works on a copy of attributeList and never changes it.
    inner class BoothAdapter : BaseRecyclerAdapter<CommodityDetailsBean.Attribute>(context, data.attributeList?.toMutableList()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now_style, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityDetailsBean.Attribute) {
            val view = holder.getView(R.id.tvStyle) as TextView
            // Highlighted when this booth equals the current choice.
            view.isSelected = selectBooth == bean
            view.text = bean.attributeName
            view.setOnClickListener {
                selectBooth = bean
                // For example, if the chosen area has boothType A and the user taps booth B, the
                // area is cleared and the finish button is blocked until a B area is picked; the
                // outer redraw then refilters row 1.
                if (selectAttr?.boothType != bean.attributeId) selectAttr = null
                adapter.notifyDataSetChanged()
            }
        }

    }

    // Created once per row holder; only its list changes afterwards.
    inner class AttributeAdapter(beans: MutableList<CommodityDetailsBean.MatchingAttr>?) :
        BaseRecyclerAdapter<CommodityDetailsBean.MatchingAttr>(context, beans) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now_style, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: CommodityDetailsBean.MatchingAttr) {
            val view = holder.getView(R.id.tvStyle) as TextView
            view.isSelected = selectAttr == bean
            view.text = bean.attributeText
            view.setOnClickListener {
                // The area keeps any seat event it got earlier, so switching back restores that
                // seat count.
                selectAttr = bean
                // The redraw goes through the outer adapter so the seat row shows the new area's
                // count.
                adapter.notifyDataSetChanged()
            }
        }

    }


    inner class NameTypeAdapter(attrs: List<NameType>) :
        BaseRecyclerAdapter<NameType>(context, attrs.toMutableList()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_buy_now_style, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: NameType) {
            holder.itemView.findViewById<TextView>(R.id.tvStyle).isSelected = bean == selectPayMode
            holder.itemView.findViewById<TextView>(R.id.tvStyle).text = bean.name
            holder.itemView.findViewById<TextView>(R.id.tvStyle).setOnClickListener {
                selectPayMode = bean
                // Only this adapter redraws, because no other row depends on the payment mode.
                notifyDataSetChanged()
            }

        }

    }

    class NameType(var name: String, var type: String)

    // Each area whose attributeIds equal event.areaId takes the event and becomes the choice;
    // every other area drops its event. If none match, the current area loses its event and the
    // finish button stays blocked.
    fun setSelectIds(event: BoothSelectEvent) {
        data.itemsList?.forEach {

            if (event.areaId == it.attributeIds) {
                it.event = event
                selectAttr = it
            } else {
                it.event = null
            }
        }
        /**
         * Redraws all four rows so the area highlight and seat count match the new event.
         */
        adapter.notifyDataSetChanged()
    }
}
