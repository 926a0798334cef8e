/*
 * Response whose read-only data reuses the EmailNotice type nested in EmailNoticeBean.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class EmailInfoBean : BaseBean() {

    var data: EmailNoticeBean.EmailNotice? = null
        private set

}
