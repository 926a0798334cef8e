/*
 * Shows a store's company profile as a one-column list of label and value rows, plus a button that
 * opens a one-to-one chat with the store. The caller must pass the store through setData before
 * initViews runs, because both the click handler and the row list read the lateinit store field.
 * initViews builds the rows in a fixed order with a header first and hands them to InfoAdapter.
 * InfoAdapter gives position 0 its own view type so it can be styled as a header.
 */
package com.selnotro.b2b.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.setBold
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.KeyValue
import com.base.library.fragment.BaseFm
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.StoreDetailsBean
import kotlinx.android.synthetic.main.item_mall_store_company.view.*

class StoreCompanyFm : BaseFm() {
    private lateinit var adapter: InfoAdapter
    private lateinit var store: StoreDetailsBean.StoreDetails
    override fun getLayout() = R.layout.fm_mall_store_company

    // Returns this so the call can be chained onto construction; it has to run before the view is
    // built.
    fun setData(store: StoreDetailsBean.StoreDetails): StoreCompanyFm {
        this.store = store
        return this
    }

    override fun initViews() {
        view!!.findViewById<TextView>(R.id.btnCall).setOnClickListener {
            // The store is read at tap time, so a later setData changes the chat target but not
            // the rows built below.
            NimUIKit.startChatUI(context, SessionTypeEnum.P2P, store.imId)
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        // List order is display order; the first entry's empty value never shows because its row
        // hides the value view.
        val items =
            mutableListOf(
                KeyValue(getStr(R.string.mall_fm_store_company_info), ""),
                KeyValue(getStr(R.string.mall_fm_store_company_name), store.companyName),
                KeyValue(getStr(R.string.mall_fm_store_company_legal_person), store.legalPerson),
                KeyValue(getStr(R.string.mall_fm_store_company_mobile), store.phone),
                KeyValue(getStr(R.string.mall_fm_store_company_position), store.roleName),
                KeyValue(getStr(R.string.mall_fm_store_company_industry), store.salesProducts),
                KeyValue(getStr(R.string.mall_fm_store_company_product), store.purchaseProducts),
                KeyValue(getStr(R.string.mall_fm_store_company_model), store.managementModelName),
                KeyValue(getStr(R.string.mall_fm_store_company_area), store.city),
                KeyValue(getStr(R.string.mall_fm_store_company_address), store.address),
                KeyValue(getStr(R.string.mall_fm_store_company_intro), store.introduction),
                KeyValue(getStr(R.string.mall_fm_store_company_news), store.information)
            )

        adapter = InfoAdapter(context, items)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private inner class InfoAdapter(context: Context, beans: List<KeyValue>?) :
            BaseRecyclerAdapter<KeyValue>(context, beans?.toMutableList()) {

        /**
         * Header styling is applied once here; because getItemViewType gives the header its own
         * type, RecyclerView never reuses this holder for a detail row, so the hidden value and
         * bold key cannot leak into other rows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_store_company, parent, false))

            // The first row is a section header: only the bold key is shown
            if (viewType == 0) {
                holder.itemView.tvValue.visibility = View.GONE
                holder.itemView.tvKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                holder.itemView.tvKey.setBold(true)
            }

            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: KeyValue) {
            holder.itemView.tvKey.text = bean.key
            // Null store fields show as an empty value instead of the text null.
            holder.itemView.tvValue.text = bean.value ?: ""
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 gets type 0 (header); every other position gets type 1 and keeps the
            // layout's default styling.
            return if (position == 0) 0 else 1
        }
    }
}
