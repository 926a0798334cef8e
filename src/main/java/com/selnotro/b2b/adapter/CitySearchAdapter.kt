/*
 * Shows cities filtered by a search string. resetNotify records the full list and shows a copy of
 * it. The Filter scans the full list and swaps the matches into that copy, so each search starts
 * from every city rather than the previous result. Tapping a row changes the current city if its
 * area id differs, then closes the hosting BaseUI screen.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.ui.BaseUI
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.City
import kotlinx.android.synthetic.main.item_mall_city_city.view.*

class CitySearchAdapter(context: Context) : BaseRecyclerAdapter<City>(context), Filterable {

    private var beans: List<City>? = null
    // Visible list, refilled in place by both resetNotify and publishResults.
    private var filterItems = mutableListOf<City>()

    override fun resetNotify(resetBeans: MutableList<City>?) {
        beans = resetBeans
        filterItems.clear()
        resetBeans?.let {
            filterItems.addAll(it)
        }
        super.resetNotify(filterItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mall_city_city, parent, false)
        return RecyclerHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: City) {
        holder.itemView.tvCity.text = bean.areaName
        holder.itemView.setOnClickListener {
            val city = MyApplication.city
            if (city?.areaId != bean.areaId) {
                MyApplication.instance().cityChange(bean)
            }
            (mContext as BaseUI).finish()
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this off the main thread and publishResults on it.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val list: MutableList<City> = ArrayList()
                beans?.forEach {
                    // Pinyin is matched by prefix and area name by substring, both case-sensitive,
                    // with null fields as empty; an empty constraint matches every city, and "bei"
                    // matches pinyin "beijing".
                    if ((it.pinyin ?: "").startsWith(constraint.toString()) || (it.areaName ?: "").contains(constraint)) {
                        list.add(it)
                    }
                }
                val results = FilterResults()
                results.count = list.size
                results.values = list
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                filterItems.clear()
                filterItems.addAll(results.values as MutableList<City>)
                notifyDataSetChanged()
            }
        }
    }
}
