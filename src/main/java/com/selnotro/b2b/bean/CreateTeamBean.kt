/*
 * Response whose read-only data holds a single tid String, null until populated.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class CreateTeamBean : BaseBean() {

    var data: Data? = null
        private set

    class Data {

        var tid: String? = null
            private set

    }
}
