/*
 * Lists cities under index headers; tapping a city makes it the application's current city when
 * its area id differs, then closes the hosting screen, which must be a BaseUI.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.base.library.adapter.RecyclerHolder
import com.base.library.ui.BaseUI
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.City
import me.yokeyword.indexablerv.IndexableAdapter

class CityAdapter(val context: Context) : IndexableAdapter<City>() {

    /**
     * Keeps the last list passed to setDatas.
     */
    var beans: List<City>? = null

    override fun setDatas(datas: List<City>?) {
        beans = datas
        super.setDatas(datas)
    }

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_mall_city_title, parent, false)
        return RecyclerHolder(itemView)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_mall_city_city, parent, false)
        return RecyclerHolder(itemView)
    }

    /**
     * Headers show the index title in the base library's tvTitle view.
     */
    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
        (holder as RecyclerHolder).setText(com.base.library.R.id.tvTitle, indexTitle)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: City) {
        (holder as RecyclerHolder).setText(R.id.tvCity, entity.areaName)
        holder.itemView.setOnClickListener {
            val city = MyApplication.city
            // With no current city the null id differs from any non-null entry id, so the first
            // pick triggers cityChange, while picking the current city again skips it.
            if (city?.areaId != entity.areaId) {
                MyApplication.instance().cityChange(entity)
            }
            (context as BaseUI).finish()
        }
    }
}
