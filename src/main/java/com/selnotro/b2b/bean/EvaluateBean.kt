/*
 * Carries a paged list of evaluation entries. Each entry keeps its raw pictures string and builds
 * a list from it on demand through getPictures.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean
import com.base.library.toList

class EvaluateBean :BaseBean(){

    var data:DefaultPageBean<Evaluate>? = null
    class Evaluate{
        var commentId:String? = null
        var contents:String? = null
        var createDate:String? = null
        var createDateStr:String? = null
        var headIcon:String? = null
        var memberId:String? = null
        var nickName:String? = null
        var pictures:String? = null

        /**
         * Stays null until the first getPictures call fills it. After that, later changes to
         * pictures are not picked up.
         */
        private var pictureList:List<String>? = null

        // Splits the picture string once and caches the result
        fun getPictures():List<String>?{
            if (pictureList != null){
                return pictureList
            }
            // A null or empty pictures string gives an empty list rather than null.
            if (pictures !=null && pictures!!.isNotEmpty()){
                pictureList = toList(pictures!!)
            }else{
                pictureList = arrayListOf()
            }
            return pictureList
        }
    }
}
