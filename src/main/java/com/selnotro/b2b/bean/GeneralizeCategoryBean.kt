/*
 * Response holding a category tree: each Category can nest further categories under its mutable
 * children list, to any depth.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean

class GeneralizeCategoryBean : BaseBean(){

    var data:List<Category>? = null

    class Category{
        val category:String? = null
        val levels:String? = null
        val name:String? = null
        val parentId:String? = null
        val picture:String? = null
        val promotionCateId:String? = null

        var children:List<Category>? = null
    }
}
