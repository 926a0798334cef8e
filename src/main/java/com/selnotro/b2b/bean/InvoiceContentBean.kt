/*
 * Response whose data is just a list of plain strings.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class InvoiceContentBean : BaseBean(){
    val data:List<String>? = null
}
