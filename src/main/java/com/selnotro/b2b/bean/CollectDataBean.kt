/*
 * Holds a paged response of collected items, each with ids, a name, logo, picture, sales price,
 * creation date, store name and type. Every field has a private setter, so outside code reads but
 * cannot change them.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

class CollectDataBean : BaseBean() {

    var data: DefaultPageBean<CollectData>? = null
        private set

    class CollectData {

        var id: String? = null
            private set
        var headerId: String? = null
            private set
        var name: String? = null
            private set
        var logo: String? = null
            private set
        var picture: String? = null
            private set
        /**
         * The price stays a String here; nothing in this class parses or formats it.
         */
        var salesPrice: String? = null
            private set
        var createDate: String? = null
            private set
        var storeName: String? = null
            private set
        var type: String? = null
            private set
    }
}
