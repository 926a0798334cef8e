/*
 * A city with a name and id that an indexable list can sort and group. The list reads the index
 * field through getFieldIndexBy, which returns simpleSpelling, and writes it and the pinyin
 * through the two setters.
 */
package com.selnotro.b2b.bean

import me.yokeyword.indexablerv.IndexableEntity
import java.io.Serializable

/**
 * 城市数据类
 */
class City(var areaName: String? = null,
           var areaId: String? = null) : IndexableEntity, Serializable {

    var simpleSpelling: String? = null

    override fun getFieldIndexBy(): String? {
        return simpleSpelling
    }

    override fun setFieldIndexBy(indexByField: String) {
        simpleSpelling = indexByField
    }

    var pinyin: String? = null

    /**
     * Pinyin is stored apart from simpleSpelling, so setting one leaves the other alone.
     */
    override fun setFieldPinyinIndexBy(pinyin: String) {
        this.pinyin = pinyin
    }
}
