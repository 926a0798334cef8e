/*
 * Response whose data holds two Commodity lists, groupList and specialList, which share one entry
 * type of title, subtitle, picture, link, type and client strings.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class HomeHeaderBean :BaseBean(){
    var data:Data? = null

    class Data{
        var groupList:List<Commodity>? = null
        var specialList:List<Commodity>? = null
    }

    class Commodity{
        var client:String? = null
        var link:String? = null
        var picture:String? = null
        var subTitle:String? = null
        var title:String? = null
        var type:String? = null
    }
}
