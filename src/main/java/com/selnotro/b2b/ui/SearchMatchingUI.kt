/*
 * Search-suggestion screen: each edit to the search box either requests matching keywords for the
 * text or, when the box is empty, falls back to the saved search history. Three panes share the
 * screen: the suggestion list, the history flexbox and the hint text. The visible* helpers switch
 * between them. The search key hands the text to SearchResultUI and closes this screen. History is
 * fetched once at creation under its own request tag, so cancelling keyword requests on each edit
 * never touches it, and that tag is cancelled on destroy.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.base.library.bean.BaseBean
import com.base.library.config.decoration.GridDecoration
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.hideSoftInputFromWindow
import com.base.library.showErrorToast
import com.base.library.showToast
import com.google.android.flexbox.FlexboxLayoutManager
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.SearchHistoryAdapter
import com.selnotro.b2b.adapter.SearchMatchingAdapter
import com.selnotro.b2b.bean.MatchingKeywordBean
import com.selnotro.b2b.bean.SearchHistoryBean
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_search_matching.*

class SearchMatchingUI : FullUI() , View.OnClickListener {

    private lateinit var historyAdapter :SearchHistoryAdapter
    private lateinit var matchingAdapter : SearchMatchingAdapter

    // Separate tag for the history request; afterTextChanged cancels by the activity tag, which
    // leaves this one running.
    private val historyHttpTag="historyHttpTag"

    override fun onDestroy() {
        HttpManager.cancelHttpWithTag(historyHttpTag)
        super.onDestroy()
    }

    // Also called by onCreate with the launch intent. Setting the text fires the TextWatcher and
    // so starts a keyword request. The equality check skips that when the box already holds the
    // same keyword, and the cursor is put at its end.
    override fun onNewIntent(intent: Intent) {
        val keyword =intent.getStringExtra("KEYWORD")
        if (keyword!=null){
            if (etSearch.text.toString()!=keyword){
                etSearch.setText(keyword)
                etSearch.setSelection(keyword.length)

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_search_matching)
        initStatusBarHeight(titleLayout)
        setNightStatus()


        var context = this
        // Sets the hint text to the no-history message; visibleHistory later shows the hint pane
        // without setting its text again, so it relies on this.
        visibleNoData(R.string.mall_ui_search_no_history)
        btnBack.setOnClickListener(this)

        btnCancel.setOnClickListener(this)

        btnDelete.setOnClickListener(this)

        // Returns true for every action and hides the keyboard in all cases; only the search
        // action with non-empty text leaves this screen.
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    if (etSearch.text.isEmpty()){
                        showToast(getString(R.string.mall_ui_search_error))
                    }else{
                        SearchResultUI.startUI(context,etSearch.text.toString())
                        finish()
                    }
                }
                etSearch.hideSoftInputFromWindow()
                return true
            }
        })


        etSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Every edit cancels requests tagged with this activity before deciding what to
                // show; an empty box shows history without sending any request.
                HttpManager.cancelHttpWithTag(this@SearchMatchingUI)
                if (s.toString().isEmpty()){
                    visibleHistory()
                }else{
                    loadKeywords(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        matchingAdapter= SearchMatchingAdapter(context)
        resultRecycler.layoutManager= LinearLayoutManager(context)
        resultRecycler.adapter=matchingAdapter

        historyRecycler.layoutManager=FlexboxLayoutManager(context)
        // 10dp converted to pixels, used as both divider sizes between history items.
        var dp10 =DisplayUtil.dp2px(context,10F)
        historyRecycler.addItemDecoration(GridDecoration(context).setDivider(dp10,dp10))
        historyAdapter= SearchHistoryAdapter(context)
        historyRecycler.adapter=historyAdapter

        // Runs after both adapters and the text listener are set up, so a KEYWORD extra goes
        // through the normal watcher path.
        onNewIntent(intent)

        loadHistory()
    }

    override fun onClick(v: View) {
        when(v.id){

            R.id.btnBack->{
                finish()
            }

            R.id.btnCancel->{
                etSearch.setText("")
            }

            R.id.btnDelete->{
                deleteHistory()
            }
        }
    }

    private fun visibleResult(keyword: String, beans: MutableList<MatchingKeywordBean.Matching>) {
        historyLayout.visibility = View.GONE
        resultRecycler.visibility = View.VISIBLE
        hintLayout.visibility = View.GONE
        matchingAdapter.resetNotify(keyword,beans)
    }

    // Shows the hint pane instead of the history pane when the history adapter has no items, for
    // example right after deleteHistory resets it.
    private fun visibleHistory(){
        resultRecycler.visibility = View.GONE
        if (historyAdapter.itemCount==0){
            hintLayout.visibility = View.VISIBLE
            historyLayout.visibility = View.GONE
        }else{
            hintLayout.visibility = View.GONE
            historyLayout.visibility = View.VISIBLE
        }

    }


    private fun visibleNoData(@StringRes hint: Int){

        resultRecycler.visibility = View.GONE
        historyLayout.visibility = View.GONE
        hintLayout.visibility = View.VISIBLE
        hintLayout.setText(hint)
    }

    private fun loadKeywords(keyword:String) {

        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("keyword",keyword)
        // The response is applied only if the request succeeded, the bean parsed, httpCheck passes
        // and data is non-null; otherwise the current panes stay as they are and no toast is
        // shown.
        jsonHttp(HttpConfig.searchMatching(jsonObject),jsonObject) {
            isOk, result ->
            val bean = JsonUtil.getBean(result,MatchingKeywordBean::class.java)
            if(isOk&&bean!=null&&bean.httpCheck()){
                if (bean.data!=null){
                    visibleResult(keyword,bean.data!!.toMutableList())
                }
            }
        }
    }

    private fun loadHistory() {
        val jsonObject = HttpConfig.createJsonParams()
        HttpManager.httpJsonRequest(historyHttpTag,HttpConfig.searchHistory(jsonObject),jsonObject,object : HttpCallBack {
            override fun result(isOk: Boolean, result: String) {
                val bean = JsonUtil.getBean(result,SearchHistoryBean::class.java)
                if(isOk&&bean!=null&&bean.httpCheck()){
                    if (bean.data!=null){
                        // The adapter is refreshed even while suggestions are on screen, so
                        // clearing the box later shows the loaded history.
                        historyAdapter.resetNotify(bean.data)
                            //查询结果为空,才显示历史记录
                        if (matchingAdapter.itemCount==0){
                            visibleHistory()
                        }
                    }
                }
            }
        })
    }

    private fun deleteHistory() {
        val jsonObject = HttpConfig.createJsonParams()
        // On success the adapter is reset with null and visibleHistory is run again, which picks
        // the hint pane once the adapter reports zero items; a failure shows an error toast built
        // from the raw result and the parsed bean.
        dialogJsonHttp(true,HttpConfig.deleteHistory(jsonObject),jsonObject) {
            isOk, result ->
            val bean= JsonUtil.getBean(result,BaseBean::class.java)
            if (isOk&&bean!=null&&bean.httpCheck()){
                historyAdapter.resetNotify(null)
                visibleHistory()
            }else{
                showErrorToast(result,bean)
            }
        }
    }

}
