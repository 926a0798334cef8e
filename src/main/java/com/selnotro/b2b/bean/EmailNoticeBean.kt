/*
 * Holds a paged list of notice entries; EmailNotice is Serializable, so an entry can be serialized
 * whole, and only isRead can change after parsing.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean
import java.io.Serializable

class EmailNoticeBean : BaseBean(){

    val data:DefaultPageBean<EmailNotice>? = null

    class EmailNotice : Serializable {
        val contents: String? = null
        val createDate: String? = null
        val id: String? = null
        var isRead: String? = null
        val pictures: String? = null
        val relationId: String? = null
        val sendHeadIcon: String? = null
        val sendId: String? = null
        val source: String? = null
        val title: String? = null
    }
}
