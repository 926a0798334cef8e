/*
 * Searches contacts by a typed keyword and lists the results. onCreate attaches a linear layout
 * and a UserSearchAdapter to pullView's RecyclerView before any search can run. When the
 * keyboard's search action fires with text present, loadData sends the keyword to the
 * contact-search endpoint and replaces the adapter's contents with the response.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.base.library.hideSoftInputFromWindow
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.UserSearchAdapter
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_user_search.*

/**
 * 查找用户
 */
class UserSearchUI : MallFullActionbarUI() {
    private lateinit var adapter: UserSearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_user_search)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_menu_add_friend)

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action triggers a request; empty text shows a hint toast
                // instead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etSearch.text.length == 0) {
                        showToast(getString(R.string.mall_ui_user_search_hint))
                    } else {
                        loadData(etSearch.text.toString(), 1)
                    }
                }
                // The keyboard is hidden and the event consumed for every editor action, not just
                // search.
                etSearch.hideSoftInputFromWindow()
                return true
            }
        })


        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = UserSearchAdapter(this)
        pullView.setAdapter(adapter)
    }

    private fun loadData(keyword: String, page: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("keyword", keyword)
        dialogJsonHttp(true, HttpConfig.messageSearchContact(params), params, { isTrue, result ->
            val bean = JsonUtil.getBean(result, ContactsBean::class.java)
            if (isTrue && bean != null && bean.httpCheck()) {
                // resetNotify replaces the list with this response's data, so each successful
                // search discards the previous results.
                adapter.resetNotify(bean.data)
                return@dialogJsonHttp
            }
            // Any failure ends here, and the adapter is left with its previous contents.
            showErrorToast(result, bean)
        })
    }
}
