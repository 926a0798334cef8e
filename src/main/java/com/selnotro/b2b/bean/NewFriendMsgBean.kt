/*
 * Response listing NewFriendMsg entries whose identity fields are read-only. Only status and
 * statusName are var, so an entry can change in place without rebuilding the list.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class NewFriendMsgBean : BaseBean(){
    val data:List<NewFriendMsg>? = null

    class NewFriendMsg{
        val account:String? = null
        val headIcon:String? = null
        val id:String? = null
        val imId:String? = null
        val isOneself:String? = null
        val memberId:String? = null
        val nickName:String? = null
        var status:String? = null
        var statusName:String? = null
    }
}
