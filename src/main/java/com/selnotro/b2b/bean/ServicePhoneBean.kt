/*
 * Holds one contact phone string in a nullable Data, read-only outside its class.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 获取服务电话bean
 */
class ServicePhoneBean : BaseBean() {

    var data: Data? = null
        private set

    class Data {
        var contactPhone: String? = null
            private set
    }
}
