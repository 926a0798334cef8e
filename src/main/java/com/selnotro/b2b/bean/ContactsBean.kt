/*
 * Models a contact list whose Contacts entries implement IndexableEntity, exposing nickName as the
 * index field and storing the pinyin passed to setFieldPinyinIndexBy; entries are also
 * Serializable.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import me.yokeyword.indexablerv.IndexableEntity
import java.io.Serializable

class ContactsBean : BaseBean() {
    var data: List<Contacts>? = null
        private set

    class Contacts(var nickName: String? = null, var pinyin: String? = null) : IndexableEntity, Serializable {
        var headIcon: String? = null
        var realName: String? = null
            private set
        var imId: String? = null
        var account: String? = null
        var address: String? = null
            private set
        var memberId: String? = null
            private set
        var isSelect = false
        /**
         * Local flags: isSelect starts false and isEnable starts true.
         */
        var isEnable = true

        override fun getFieldIndexBy(): String? {
            return nickName
        }

        /**
         * Overwrites nickName itself, so the displayed name and the index key are always the same
         * value.
         */
        override fun setFieldIndexBy(indexByField: String) {
            nickName = indexByField
        }

        override fun setFieldPinyinIndexBy(pinyin: String) {
            this.pinyin = pinyin
        }
    }
}
