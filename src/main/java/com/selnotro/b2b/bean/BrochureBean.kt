/*
 * Holds a paged response of brochures, each with header, brochure and own ids, a title, picture,
 * link, type and creation date. Every field has a private setter, so outside code reads but cannot
 * change them.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

class BrochureBean : BaseBean() {

    var data: DefaultPageBean<Brochure>? = null
        private set

    class Brochure {

        var headerId: String? = null
            private set
        var brochureId: String? = null
            private set
        var id: String? = null
            private set
        var title: String? = null
            private set
        var picture: String? = null
            private set
        var link: String? = null
            private set
        var type: String? = null
            private set
        var createDate: String? = null
            private set
    }
}
