/*
 * Shows one store's goods in a two-column, paged grid that can be sorted four ways, and fetches
 * each page from the server. initViews sets up the grid, the empty view, the load-more listener
 * and the tab clicks, then selects the default tab, which starts the first load. Each tab change
 * or flip of the price direction calls loadCommodity with reset. That cancels this fragment's
 * pending requests, clears the list and shows the loading view, while paging appends rows instead.
 * getParams reads the current tab selection, so the selection must be set before each load.
 */
package com.selnotro.b2b.fragment

import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.base.library.config.decoration.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.getErrorMsg
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.HomeCommodityAdapter
import com.selnotro.b2b.bean.CommodityBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.fm_mall_store_commodity.*

class StoreCommodityFm : BaseFm(),View.OnClickListener{
    // getParams reads this on every load, and initViews already loads, so setId must run before
    // the views are set up.
    private lateinit var storeId:String
    private lateinit var loadingHelper: LoadingHelper
    private lateinit var adapter: HomeCommodityAdapter
    private var isLoading = false//第一次进来是否加载中
    private var isSuccess = false//是否已经加载过了，是否可以不加载

    override fun getLayout() = R.layout.fm_mall_store_commodity

    // Returns this so the call can be chained onto construction.
    fun setId(storeId:String):StoreCommodityFm{
        this.storeId=storeId
        return this
    }

    // Loads page 1 only when no request is running and none has succeeded yet; otherwise selecting
    // the tab does nothing.
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if(isLoading || isSuccess){

        }else{
            loadCommodity(true,true,1)
        }
    }

    // Text view of the empty view, filled with the empty-store text or with an error message.
    private lateinit var tvMessage:TextView
    override fun initViews() {
        loadingHelper= LoadingHelper(getView(R.id.loadingLayout),pullView)

        pullView.swipeRecyclerView.layoutManager= GridLayoutManager(context,2)
        val space=DisplayUtil.dp2px(context,5f)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(context)
                .setDivider(space,space))
        adapter=HomeCommodityAdapter(context)

        val emptyView=LayoutInflater.from(context).inflate(R.layout.layout_empty,pullView,false)
        tvMessage=emptyView.findViewById(R.id.tvMessage)

        pullView.setAdapter(adapter,emptyView)

        // Pull-to-refresh is off and load-more is on; the listener passes reset=false, so paging
        // keeps the current rows and no loading view is shown.
        pullView.setPullEnable(false,true)
        pullView.setPullListener(object :PullRecyclerView.PullListener{
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadCommodity(false,isRefresh,page)
            }
        })

        btnSynthesize.setOnClickListener(this)
        btnPrice.setOnClickListener(this)
        btnSale.setOnClickListener(this)
        btnNews.setOnClickListener(this)


        tabChange(btnSynthesize)
    }

    override fun onClick(v: View) {
        when(v){
            btnSynthesize,btnSale,btnNews->{
                tabChange(v)
            }
            btnPrice->{
                // A second tap on the already selected price tab flips ivPrice, which getParams
                // sends as goodsSortType, and reloads page 1; the first tap goes through
                // tabChange, which starts with ivPrice unselected.
                if(v.isSelected) {
                    ivPrice.isSelected = !ivPrice.isSelected
                    loadCommodity(true, true, 1)
                }else{
                    tabChange(v)
                }
            }
        }
    }

    private fun tabChange(tab:View){
        // Tapping the active non-price tab again does nothing.
        if(tab.isSelected && tab!=btnPrice)return
        btnSynthesize.isSelected=false
        btnPrice.isSelected=false
        btnSale.isSelected=false
        btnNews.isSelected=false
        tab.isSelected=true
        // The price arrow is enabled only while the price tab is active.
        if(tab==btnPrice){
            ivPrice.isEnabled=true
            ivPrice.isSelected=false
        }else{
            ivPrice.isEnabled=false
        }
        loadCommodity(true, true, 1)
    }

    // Example: the price tab with ivPrice selected, on page 2, sends sortMode "1", goodsSortType
    // "1", page 2 and pageSize 10; the filters go as empty strings, and sortMode is left out when
    // no tab is selected.
    private fun getParams(page:Int):JsonObject{
        val params= HttpConfig.createJsonParams()
        if(btnSynthesize.isSelected){
            params.addProperty("sortMode", "0")
        }else if(btnPrice.isSelected){
            params.addProperty("sortMode", "1")
            params.addProperty("goodsSortType", if(ivPrice.isSelected)"1" else "0")
        }else if(btnSale.isSelected){
            params.addProperty("sortMode", "2")
        }else if(btnNews.isSelected){
            params.addProperty("sortMode", "3")
        }
        params.addProperty("storeId", storeId)
        params.addProperty("keyword", "")
        params.addProperty("cateId", "")
        params.addProperty("brandId", "")
        params.addProperty("minPrice", "")
        params.addProperty("maxPrice", "")
        params.addProperty("page", page)
        params.addProperty("pageSize", 10)
        return params
    }

    // reset clears the list and shows the loading view; isRefresh chooses between replacing and
    // appending the returned items.
    private fun loadCommodity(reset:Boolean,isRefresh:Boolean, page:Int){
        isLoading=true
        if(reset){
            loadingHelper.showLoadingView()
            // Cancelling by tag stops a late reply for an old sort from overwriting the new list.
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
        }
        val params=getParams(page)
        HttpManager.httpJsonRequest(this, HttpConfig.storeCommoditySearch(params),params,object :HttpCallBack{
            override fun result(success: Boolean, result: String) {
                isLoading=false
                val bean=JsonUtil.getBean(result, CommodityBean::class.java)
                if(success && bean!=null && bean.httpCheck() && bean.data!=null){
                    isSuccess=true
                    // hasNext(page) decides whether load-more stays available.
                    pullView.loadFinish(isRefresh,bean.data!!.hasNext(page),false)
                    if(reset) {
                        loadingHelper.showContentView()
                        pullView.swipeRecyclerView.scrollToPosition(0)
                    }
                    if(isRefresh){
                        adapter.resetNotify(bean.data!!.items)
                    }else{
                        adapter.addNotify(bean.data!!.items)
                    }
                    // The empty message is set only after a successful load leaves the list empty.
                    if(adapter.itemCount==0){
                        tvMessage.setText(R.string.mall_fm_store_commodity_empty)
                        tvMessage.visibility=View.VISIBLE
                    }
                }else{
                    // A failed page keeps the rows already shown; the error text is shown only
                    // when a reset load fails.
                    pullView.loadError(isRefresh)
                    if(reset) {
                        tvMessage.text=getErrorMsg(context,result,bean)
                        loadingHelper.showContentView()
                    }
                }
            }
        })
    }


}
