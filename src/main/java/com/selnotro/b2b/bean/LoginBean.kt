/*
 * Response whose data holds account, display, store and token strings plus a separate imId and
 * imToken pair. LoginData is Serializable, so it can be written out whole.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class LoginBean : BaseBean(){
    var data:LoginData? = null

    class LoginData : Serializable{
        var account:String? = null
        var headIcon:String? = null
        var imId:String? = null
        var imToken:String? = null
        var isSubscription:String? = null
        var nickName:String? = null
        var storeId:String? = null
        var storeType:String? = null
        var token:String? = null
    }
}
