/*
 * Response with three nullable integer counts: article, mail and notice. Counts that are never
 * filled in stay null rather than zero.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class MessageUnReadBean : BaseBean(){
    val data:MessageUnRead? = null

    class MessageUnRead{
        val article:Int? = null
        val mail:Int? = null
        val notice:Int? = null
    }
}
