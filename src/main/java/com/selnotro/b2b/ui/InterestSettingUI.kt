/*
 * Lets the user choose interest categories. It loads level-0 categories with cate 2 into a
 * three-column grid. The adapter reports through a callback whether Next may be enabled. Next
 * posts the names of the selected categories and, on success, opens the home screen. The right
 * title text skips straight to home without saving.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.base.library.AppManager
import com.base.library.bean.BaseBean
import com.base.library.config.decoration.GridDecoration
import com.base.library.showErrorToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonArray
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.InterestAdapter
import com.selnotro.b2b.bean.CommodityCategoryBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_interest_setting.*

class InterestSettingUI : MallFullActionbarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_interest_setting)
        setNightStatus()
        titleHelper.showRightText(true, R.string.ui_interest_right_text)
        titleHelper.tvRight?.setTextColor(getResColor(R.color.c_888888))

        // The same 20dp gap is used horizontally and vertically between grid cells.
        val decorationSize = DisplayUtil.dp2px(this, 20f)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.addItemDecoration(GridDecoration(this).setDivider(decorationSize, decorationSize))
        // The adapter is assigned here, before loadCate, because the request callbacks use it and
        // it is a lateinit property.
        adapter = InterestAdapter(this) {
            btnNext.isEnabled = it
        }
        recyclerView.adapter = adapter

        btnNext.setOnClickListener {
            setInterest()
        }
        // The request reports success only when the transport succeeds, the response parses, and
        // httpCheck passes; in any other case the response is shown as an error toast.
        loadCate()
    }


    private fun loadCate() {
        val obj = HttpConfig.createJsonParams()
        obj.addProperty("cate", 2)
        obj.addProperty("level", 0)
        dialogJsonHttp(true, HttpConfig.GetCategoryCate, obj, { success, response ->
            val bean = JsonUtil.getBean(response, CommodityCategoryBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // The fetched list replaces any data the grid had before.
                adapter.resetNotify(bean.data)
            } else {
                showErrorToast(response, bean)
            }
        })
    }

    // Skipping does not send anything; it goes straight to home.
    override fun rightClick(v: View) {
        HomeUI.start(this)
    }


    //recycleView
    private lateinit var adapter: InterestAdapter

    // The name of each selected item is added to the array, so an empty selection sends an empty
    // array. The same params object is used both to build the request address and as the body.
    private fun setInterest() {
        val jsonArray = JsonArray()
        adapter.selectData.forEach {
            jsonArray.add(it.name)
        }
        val obj = HttpConfig.createJsonParams()
        obj.add("interestGoodsCate", jsonArray)
        dialogJsonHttp(true, HttpConfig.interestSetting(obj), obj, { success, response ->
            val bean = JsonUtil.getBean(response, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                HomeUI.start(this)
            } else {
                showErrorToast(response, bean)
            }
        })
    }

    companion object {

        /**
         * Works like HomeUI.start: every tracked activity that is not an InterestSettingUI is
         * finished.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, InterestSettingUI::class.java))
            AppManager.activitys.forEach {
                if (it !is InterestSettingUI) {
                    it.finish()
                }
            }
        }
    }
}
