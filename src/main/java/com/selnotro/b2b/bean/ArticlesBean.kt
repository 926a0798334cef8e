/*
 * Holds a paged response of article groups, each group having a creation date, an id and its own
 * list of articles. An Article carries a type along with the goods, store, link, picture, code and
 * title it refers to. All fields are read-only from outside.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.base.library.bean.DefaultPageBean

class ArticlesBean : BaseBean() {

    var data: DefaultPageBean<ArticleList>? = null
        private set

    class ArticleList {

        var createDate: String? = null
            private set
        var id: String? = null
            private set
        var articleList: List<Article>? = null
            private set
    }

    class Article {

        var articleId: String? = null
            private set
        var type: String? = null
            private set
        var goodsId: String? = null
            private set
        var storeId: String? = null
            private set
        var url: String? = null
            private set
        var picture: String? = null
            private set
        var code: String? = null
            private set
        var title: String? = null
            private set
        var createDate: String? = null
            private set

        /**
         * Only the exact string "2" counts as a commodity; any other value, null included, gives
         * false.
         */
        fun isCommodity(): Boolean {
            return type == "2"
        }
    }
}
