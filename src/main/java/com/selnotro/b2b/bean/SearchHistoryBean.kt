/*
 * Holds search history as a writable list of entries, each carrying only a name.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

/**
 * 搜索历史bean
 */
class SearchHistoryBean : BaseBean() {


    var data: List<History>? = null

    class History {
        var name: String? = null
    }
}
