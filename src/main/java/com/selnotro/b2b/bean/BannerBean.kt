/*
 * Holds a response whose data is a list of banners, each with an id, title, picture and link, all
 * publicly settable.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class BannerBean : BaseBean() {

    var data: List<Banner>? = null

    class Banner {

        var bannerId: String? = null
        var title: String? = null
        var picture: String? = null
        var link: String? = null
    }

}
