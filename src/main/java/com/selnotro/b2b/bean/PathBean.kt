/*
 * Holds one nullable string payload that outside code can read but not assign.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 文件路径bean
 */
class PathBean : BaseBean() {
    var data: String? = null
        private set
}
