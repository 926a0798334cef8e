/*
 * Wraps a DefaultPageBean of Store entries as its nullable, writable data.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

/**
 * 店铺列表bean
 */
class StoreBean : BaseBean() {

    var data: DefaultPageBean<Store>? = null
}
