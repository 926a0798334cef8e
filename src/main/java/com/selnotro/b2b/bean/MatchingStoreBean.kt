/*
 * Response wrapping a single Store object as its data.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class MatchingStoreBean : BaseBean(){
    val data:Store? = null
}
