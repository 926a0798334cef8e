/*
 * Shows a store's search box above a list of that store's categories. The store id comes from the
 * launching Intent's "ID" extra and is shared by three users: the category adapter, the search
 * result screen and the category request. onCreate builds the views and listeners, attaches the
 * adapter, and only then calls loadCategory. loadCategory's callback fills the adapter, or shows
 * an error toast when the response fails any check.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.base.library.hideSoftInputFromWindow
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.StoreCategoryAdapter
import com.selnotro.b2b.bean.CommodityCategoryBean
import com.selnotro.b2b.http.HttpConfig

/**
 * 商城搜索，商品搜索
 */
class StoreSearchUI : FullUI() {

    /**
     * Assigned in onCreate before loadCategory runs, because the request callback writes into it.
     */
    private lateinit var adapter: StoreCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_store_search)
        val titleLayout = findViewById(R.id.titleLayout) as FrameLayout
        initStatusBarHeight(titleLayout)
        setNightStatus()
        // Read once and reused unchanged for the adapter, the search screen and the category
        // request.
        val storeId = intent.getStringExtra("ID")

        (findViewById(R.id.btnBack) as ImageView).setOnClickListener {
            finish()
        }

        (findViewById(R.id.etSearch) as EditText).setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only a zero-length query is rejected, so a query of one space (length 1) still
                // opens the result screen.
                if ((findViewById(R.id.etSearch) as EditText).text.length == 0) {
                    showToast(getString(R.string.mall_ui_search_error))
                } else {
                    StoreSearchResultUI.startUI(this, storeId, null, (findViewById(R.id.etSearch) as EditText).text.toString())

                }
            }
            (findViewById(R.id.etSearch) as EditText).hideSoftInputFromWindow()
            // Returning true consumes every editor action, not only search, so the keyboard-hiding
            // call above also runs for all of them.
            true
        }

        val recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = StoreCategoryAdapter(this, storeId)
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = adapter
        loadCategory(storeId)
    }


    private fun loadCategory(storeId: String) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", storeId)
        dialogJsonHttp(true, HttpConfig.storeCategory(params), params, { isSuccess, data ->
            val bean = JsonUtil.getBean(data, CommodityCategoryBean::class.java)
            // All four checks must pass before bean.data is handed on; otherwise the raw data and
            // the bean go to the error toast.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                adapter.resetNotify(bean.data!!)
            } else {
                showErrorToast(data, bean)
            }
        })
    }
}
