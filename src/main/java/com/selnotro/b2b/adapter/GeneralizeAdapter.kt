/*
 * Binds each Store into a promoted-store row that shows its logo, cover picture, name and a
 * subscribe button whose label and selected state follow isCollection. Tapping the row opens
 * StoreDetailsUI for that store. Tapping the button calls subscribe, which sends a request through
 * the hosting BaseUI. On success it flips isCollection and rebinds the list so the button redraws.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener
import com.base.library.showErrorToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.Store
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.StoreDetailsUI

/**推广店铺列表*/
class GeneralizeAdapter constructor(mContext: Context) : BaseRecyclerAdapter<Store>(mContext) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view =
                LayoutInflater.from(mContext).inflate(R.layout.item_mall_generalize, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: Store) {
        // Only the exact string "1" counts as subscribed; any other value, null included, shows
        // the plain subscribe label.
        holder.itemView.findViewById<TextView>(R.id.btnSubscribe).isSelected = bean.isCollection == "1"
        holder.itemView.findViewById<TextView>(R.id.btnSubscribe).setText(if (holder.itemView.findViewById<TextView>(R.id.btnSubscribe).isSelected) R.string.subscribed else R.string.subscribe)
        MallGlideApp.loadOss(mContext, bean.logo, holder.getView<ImageView>(R.id.ivLogo))
        MallGlideApp.loadOss(mContext, bean.defaultPicture, holder.getView<ImageView>(R.id.ivImage))
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.storeName

        holder.itemView.setOnClickListener(OnMultiClickListener(View.OnClickListener { StoreDetailsUI.start(mContext, bean.storeId) }))
        // The listener is set again on every bind, so a recycled holder always acts on the store
        // it currently shows.
        holder.itemView.findViewById<TextView>(R.id.btnSubscribe).setOnClickListener {
            subscribe(bean)
        }
    }

    /**
     * 订阅
     * @param bean 店铺相关数据
     */
    private fun subscribe(bean: Store) {
        // The adapter must be built with a BaseUI context, because the request is sent through a
        // cast of mContext.
        val params: JsonObject = HttpConfig.createJsonParams()
        params.addProperty("headerId", bean.storeId)
        params.addProperty("type", 3)
        (mContext as BaseUI).dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { flag, jsonString ->
            val baseBean = JsonUtil.getBean(jsonString, BaseBean::class.java)
            if (flag && baseBean != null && baseBean.httpCheck()) {
                // The same request both subscribes and unsubscribes, so on success the local flag
                // is simply inverted: "1" becomes "0", and anything else becomes "1".
                bean.isCollection = if (bean.isCollection == "1") "0" else "1"
                notifyDataSetChanged()
            } else {
                mContext.showErrorToast(jsonString, baseBean)
            }
        })

    }
}
