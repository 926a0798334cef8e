/*
 * Shows search results in a RecyclerView as either commodity grid cells or full-width store rows,
 * with an optional store info header on top. Both commodities and stores live in one list, beans,
 * and getPosition shifts adapter positions past the header before indexing it. getItemViewType
 * picks the row kind from the header and from each element's class, and onBindViewHolder passes
 * the row to the matching bind method. The reset methods replace the list and record the mode in
 * currentAdapterType, while the add methods append for paging. Every change then calls
 * notifyDataSetChanged.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.OnMultiClickListener
import com.base.library.config.decoration.AdapterSupplement
import com.base.library.setShadow
import com.bumptech.glide.Glide
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Commodity
import com.selnotro.b2b.bean.Store
import com.selnotro.b2b.bean.StoreListBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.StoreDetailsUI

/**
 * The AdapterSupplement counts split rows into a header (one row only while storeInfo is set), the
 * content (beans) and a footer that is always empty.
 */
class SearchResultAdapter(val mContext: Context) : RecyclerView.Adapter<RecyclerHolder>(), AdapterSupplement {

    companion object {
        const val itemType = 0
        const val storeType = 1
        const val storeInfoType = 2
    }

    /**
     * Only resetCommodityNotify and resetStoreNotify change this. clear and the add methods leave
     * it as it was.
     */
    var currentAdapterType = itemType
        private set
    private var storeInfo: Store? = null

    /**
     * Holds Commodity and StoreListBean.SearchStore objects. Each row's view type comes from the
     * element's class, not from currentAdapterType.
     */
    private val beans: MutableList<Any> = ArrayList()

    override val headerCount: Int get() = if (storeInfo != null) 1 else 0

    override val contentCount: Int get() = beans.size

    override val footerCount: Int get() = 0

    /**
     * Store rows and the header fill the whole grid row, and commodities take one cell. For
     * example, with spanSize 2 a store row returns 2 and a commodity returns 1.
     */
    override fun getSpanSize(position: Int, spanSize: Int): Int {
        return when (getItemViewType(position)) {
            storeType, storeInfoType -> spanSize
            else -> 1
        }
    }

    /**
     * With a header and 5 beans this gives 1 + 5 + 0 = 6 rows.
     */
    override fun getItemCount(): Int = headerCount + contentCount + footerCount

    // Maps an adapter position to an index in beans, skipping the store info header
    private fun getPosition(position: Int): Int = if (storeInfo != null) position - headerCount else position

    /**
     * With a header, position 0 is the header and position 3 reads beans[2]. Without a header,
     * position 0 reads beans[0].
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && storeInfo != null) return storeInfoType
        return if (beans[getPosition(position)] is StoreListBean.SearchStore) {
            storeType
        } else {
            itemType
        }
    }

    /**
     * The shadows on the header's logo and background are set once here when the view is inflated,
     * not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return when (viewType) {
            storeType -> {
                RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_search_store, parent, false))
            }
            storeInfoType -> {
                val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_search_commodity_store, parent, false))
                holder.getView<View>(R.id.ivLogo).setShadow()
                holder.getView<View>(R.id.ivBk).setShadow()
                return holder
            }
            else -> {
                RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_commodity_grid, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        when (getItemViewType(position)) {
            storeType -> {
                onBindStore(holder, beans[getPosition(position)] as StoreListBean.SearchStore)
            }
            storeInfoType -> {
                // The !! holds because getItemViewType returns storeInfoType only while storeInfo
                // is non-null.
                onBindStoreInfo(holder, storeInfo!!)
            }
            else -> {
                onBindCommodity(holder, beans[getPosition(position)] as Commodity)
            }
        }
    }

    /**
     * Tapping anywhere on the header opens the details screen for this store's storeId.
     */
    private fun onBindStoreInfo(holder: RecyclerHolder, store: Store) {
        holder.itemView.setOnClickListener {
            StoreDetailsUI.start(mContext, store.storeId)
        }
        MallGlideApp.loadOss(mContext, store.logo, holder.getView(R.id.ivLogo))
        MallGlideApp.loadOss(mContext, store.defaultPicture, holder.getView(R.id.ivBk))
        holder.setText(R.id.tvName, store.storeName)
        // The fan count is followed by the mall_fans string, for example 12 plus that text.
        holder.setText(R.id.tvFans, "${store.collectionNum}${mContext.getString(R.string.mall_fans)}")
    }

    private fun onBindStore(holder: RecyclerHolder, store: StoreListBean.SearchStore) {
        MallGlideApp.loadOss(mContext, store.storeList?.logo, holder.getView(R.id.ivLogo))
        holder.setText(R.id.tvName, store.storeList?.storeName)
        holder.setText(R.id.tvFans, "${store.storeList?.collectionNum}${mContext.getString(R.string.mall_fans)}")
        // A recycled row may still hold another store's goods, so the slots are cleared first.
        listOf(R.id.tvName1, R.id.tvPrice1, R.id.tvName2, R.id.tvPrice2, R.id.tvName3, R.id.tvPrice3).forEach { holder.setText(it, "") }
        listOf(R.id.ivIcon1, R.id.ivIcon2, R.id.ivIcon3).forEach { Glide.with(mContext).clear(holder.getView<View>(it)) }
        // Only the first three goods fill the three slots, and any further goods are ignored. A
        // null list or a short list leaves the remaining slots blank from the clearing above.
        store.goodsList?.forEachIndexed { index, bean ->
            when (index) {
                0 -> {
                    MallGlideApp.loadOss(mContext, bean.picture, holder.getView(R.id.ivIcon1))
                    holder.setText(R.id.tvName1, bean.name)
                    holder.setText(R.id.tvPrice1, "${mContext.getString(R.string.dollar)}${bean.salesPrice}")
                }
                1 -> {
                    MallGlideApp.loadOss(mContext, bean.picture, holder.getView(R.id.ivIcon2))
                    holder.setText(R.id.tvName2, bean.name)
                    holder.setText(R.id.tvPrice2, "${mContext.getString(R.string.dollar)}${bean.salesPrice}")
                }
                2 -> {
                    MallGlideApp.loadOss(mContext, bean.picture, holder.getView(R.id.ivIcon3))
                    holder.setText(R.id.tvName3, bean.name)
                    holder.setText(R.id.tvPrice3, "${mContext.getString(R.string.dollar)}${bean.salesPrice}")
                }
            }
        }
        // A tap opens the store's details with the nested storeList's storeId, which may be null.
        holder.itemView.setOnClickListener(OnMultiClickListener {
            StoreDetailsUI.start(mContext, store.storeList?.storeId)
        })
    }

    /**
     * Each commodity cell hides ivArrow and shows the salesPrice after the dollar string.
     */
    private fun onBindCommodity(holder: RecyclerHolder, bean: Commodity) {
        holder.setVisibility(R.id.ivArrow, View.GONE)
        holder.setText(R.id.tvTitle, bean.name)
        holder.setText(R.id.tvPrice, "${mContext.getString(R.string.dollar)}${bean.salesPrice}")
        MallGlideApp.loadOss(mContext, bean.picture, holder.getView(R.id.ivBk))
        holder.itemView.setOnClickListener(OnMultiClickListener {
            CommodityDetailsUI.start(mContext, bean.goodsId)
        })
    }

    /**
     * Removes the header and all rows, but currentAdapterType keeps its last value.
     */
    fun clear() {
        storeInfo = null
        beans.clear()
        notifyDataSetChanged()
    }

    /**
     * Setting null removes the header, so every content row moves up by one position.
     */
    fun setStoreInfo(store: Store?) {
        storeInfo = store
        notifyDataSetChanged()
    }

    /**
     * A null list leaves the adapter empty but still in commodity mode.
     */
    fun resetCommodityNotify(resetBeans: List<Commodity>?) {
        currentAdapterType = itemType
        beans.clear()
        resetBeans?.let { beans.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Appends for the next page without changing the mode. It refreshes all rows instead of only
     * the inserted range.
     */
    fun addCommodityNotify(addBeans: List<Commodity>?) {
        addBeans?.let { beans.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * A null list leaves the adapter empty but in store mode.
     */
    fun resetStoreNotify(resetBeans: List<StoreListBean.SearchStore>?) {
        currentAdapterType = storeType
        beans.clear()
        resetBeans?.let { beans.addAll(it) }
        notifyDataSetChanged()
    }

    fun addStoreNotify(addBeans: List<StoreListBean.SearchStore>?) {
        addBeans?.let { beans.addAll(it) }
        notifyDataSetChanged()
    }
}
