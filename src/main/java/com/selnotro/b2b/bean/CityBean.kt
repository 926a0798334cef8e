/*
 * Holds a response whose data is a list of City entries.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class CityBean : BaseBean() {
    var data: List<City>? = null
}
