/*
 * Response carrying a flat list of filter options, each with an id and a name.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class FilterBean :BaseBean(){

    val data:List<Filter>? = null

    class Filter{
        val id:String? = null
        val name:String? = null
    }
}
