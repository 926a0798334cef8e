/*
 * Response listing matches, each with an id, a name and a type string, all mutable.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class MatchingKeywordBean : BaseBean(){

    var data: List<Matching>? = null

    class Matching{
        var id:String? = null
        var name:String? = null
        var type:String? = null
    }
}
