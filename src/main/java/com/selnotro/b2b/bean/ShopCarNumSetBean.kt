/*
 * Holds one price string in a nullable Data, read-only outside its class.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 购物车修改数量或选择bean
 */
class ShopCarNumSetBean : BaseBean() {
    var data: Data? = null
        private set

    class Data {
        var price: String? = null
            private set
    }
}
