/*
 * Holds a read-only list of system messages, each with an icon, name, title, creation date and
 * sender id.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 系统消息Bean
 */
class SystemMessageBean : BaseBean() {

    var data: List<SystemMessage>? = null
        private set

    class SystemMessage {
        /**
         * Defaults to 0 when no count has been set.
         */
        var num: Int = 0
        var headIcon: String? = null
        var name: String? = null
        var title: String? = null
        var createDate: String? = null

        var sendId: String? = null
    }
}
