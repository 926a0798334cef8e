/*
 * Describes a category tree: data lists top-level Category nodes, and each node may nest further
 * nodes in children.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class CommodityCategoryBean : BaseBean() {

    var data: List<Category>? = null

    class Category {
        /**
         * 商品分类ID
         */
        var goodsCateId: String? = null

        /**
         * 商品分类父级ID
         */
        var parentId: String? = null

        /**
         * 商品分类名称
         */
        var category: String? = null

        /**
         * 分类名称
         */
        var name: String? = null

        /**
         * 分类等级
         */
        var levels: String? = null

        var children: List<Category>? = null

        /**
         * Local selection flag, false by default, kept beside the received fields.
         */
        var isSelect: Boolean = false
    }

}
