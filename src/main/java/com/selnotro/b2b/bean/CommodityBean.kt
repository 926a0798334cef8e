/*
 * Response wrapper whose data holds one page of Commodity records, null until set.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

class CommodityBean : BaseBean() {
    var data: DefaultPageBean<Commodity>? = null
}
