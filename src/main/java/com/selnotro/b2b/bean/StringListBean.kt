/*
 * Holds a nullable list of strings that outside code can read but not assign.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 字符串列表相关bean
 */
class StringListBean : BaseBean() {

    var data: List<String>? = null
        private set
}
