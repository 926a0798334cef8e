/*
 * Shows the user's contacts in an indexed layout with a side-bar, and swaps to a flat search list
 * while the search field has text. onCreate reads the selection type and ID extras. It adds the
 * shortcut header only for the Default type and builds the contacts adapter. It then hands that
 * adapter to the search adapter, so it must exist first, and requests contacts from the server.
 * start writes the extras that onCreate reads.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.ContactsAdapter
import com.selnotro.b2b.adapter.ContactsSearchAdapter
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_contacts_select.*

class ContactsUI : MallFullActionbarUI() {

    lateinit var contactsAdapter: ContactsAdapter

    private lateinit var searchAdapter: ContactsSearchAdapter

    private lateinit var type: ContactsSelectType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_contacts_select)
        setNightStatus()
        titleHelper.apply {
            showBack(true, 0)
            showTitle(true, R.string.mall_menu_contacts)
            showActionBarLine(true)
        }
        // The cast has no null check. start always puts a TYPE extra, falling back to Default.
        type = intent.getSerializableExtra("TYPE") as ContactsSelectType
        indexableLayout.apply {
            setOverlayStyle_MaterialDesign(R.color.c_f81231)
            setLayoutManager(LinearLayoutManager(this@ContactsUI))
        }
        if (type == ContactsSelectType.Default)
            addHeaderAdapter()
        val id = intent.getStringExtra("ID")
        contactsAdapter = ContactsAdapter(this, false, type, id)
        indexableLayout.setAdapter(contactsAdapter)
        searchAdapter = ContactsSearchAdapter(this, contactsAdapter)
        searchRecycler.apply {
            layoutManager = LinearLayoutManager(this@ContactsUI)
            adapter = searchAdapter
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Non-empty text shows search results for that keyword. Clearing the field
                // restores the indexed list without resetting the keyword.
                if (s.isNotEmpty()) {
                    searchAdapter.setKeyword(s.toString())
                    indexableLayout.visibility = View.GONE
                    searchRecycler.visibility = View.VISIBLE
                } else {
                    searchRecycler.visibility = View.GONE
                    indexableLayout.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        loadData()
    }

    // Back first clears a non-empty search, which through the text watcher restores the indexed
    // list. Only with an empty field does it leave the screen.
    override fun leftClick(v: View) {
        if (etSearch.isEmpty())
            super.leftClick(v)
        else
            etSearch.setText("")
    }

    private fun addHeaderAdapter() {
        val strings = mutableListOf<String>(getString(R.string.mall_in_country))
        // The header is indexed under the arrow symbol with no suspension tag. Its one data item
        // is the localized string.
        val contactsHeaderAdapter = ContactsHeaderAdapter(this, "↑", null, strings)
        indexableLayout.addHeaderAdapter(contactsHeaderAdapter)
    }

    private fun loadData() {
        val params = HttpConfig.createJsonParams()
        // The list is filled only if the request succeeded, the JSON parsed and httpCheck passed.
        // Otherwise the raw result and the bean, possibly null, go to showErrorToast.
        val callback = { isSuccess: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, ContactsBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck())
                contactsAdapter.setDatas(bean.data)
            else
                showErrorToast(result, bean)
            Unit
        }
        dialogJsonHttp(true, HttpConfig.messageContacts(params), params, callback)
    }

    companion object {

        fun start(context: Context, type: ContactsSelectType? = null, imId: String? = null,
                  requestCode: Int = 0) {
            val intent = Intent(context, ContactsUI::class.java)
            intent.putExtra("TYPE", type ?: ContactsSelectType.Default)
            intent.putExtra("ID", imId)
            // A requestCode of 0 means a plain launch. Any other value needs context to be an
            // Activity.
            if (requestCode == 0)
                context.startActivity(intent)
            else (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
