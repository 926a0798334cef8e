/*
 * Pages SearchStore entries through DefaultPageBean; each entry pairs a goods list with a single
 * Store, despite the name storeList.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

/**
 * 店铺商品列表bean
 */
class StoreListBean : BaseBean() {
    var data: DefaultPageBean<SearchStore>? = null
        private set

    class SearchStore {

        var goodsList: List<Commodity>? = null
            private set
        var storeList: Store? = null
            private set
    }
}
