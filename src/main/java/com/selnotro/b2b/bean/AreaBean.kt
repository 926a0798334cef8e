/*
 * Holds a response whose data is a tree of areas, each with an id, name, simple spelling and
 * optional child areas of the same type, nested to any depth.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class AreaBean : BaseBean() {

    var data: List<Area>? = null
        private set

    class Area(val areaId: String? = null, val areaName: String? = null) {

        var simpleSpelling: String? = null
            private set
        var children: List<Area>? = null
            private set

        override fun toString(): String {
            // A null name gives an empty string rather than "null".
            return areaName ?: ""
        }
    }
}
