/*
 * Shows the details of one email message. onCreate reads an EmailNotice from the intent and keeps
 * its id. If the notice is not yet marked read, it marks it read on the server, then requests the
 * full details. The content layout stays hidden until the details request succeeds and
 * bindEmailData fills the views. The action bar's right text opens a confirm dialog that deletes
 * this email. Successful read and delete requests post a SystemMessageEvent carrying emailId over
 * EventBus, and a delete also closes the screen.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.showToast
import com.base.library.toList
import com.base.library.utils.JsonUtil
import com.google.gson.JsonArray
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.EmailImageRemoteAdapter
import com.selnotro.b2b.bean.EmailInfoBean
import com.selnotro.b2b.bean.EmailNoticeBean
import com.selnotro.b2b.enum_.SystemMessageEnum
import com.selnotro.b2b.event.SystemMessageEvent
import com.selnotro.b2b.http.HttpConfig

import org.greenrobot.eventbus.EventBus

/**
 * Email详情页面
 */
class EmailInfoUI: MallFullActionbarUI() {

    /**
     * Set in onCreate before any request is made. It becomes "" when the notice has no id, and
     * that empty value is then sent as is.
     */
    private lateinit var emailId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_email_info)
        setNightStatus()

        //内容布局
        val contentLayout = findViewById<LinearLayout>(R.id.contentLayout)
        // Hidden so an empty layout is not shown before loadEmailInfo succeeds; it stays hidden if
        // that request fails.
        contentLayout.visibility = View.GONE

        //Title部分
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_details)
        titleHelper.showRightText(true, R.string.delete)
        titleHelper.showActionBarLine(true)

        // The cast throws if the "BEAN" extra is missing or of another type.
        val emailNotice = intent.getSerializableExtra("BEAN") as EmailNoticeBean.EmailNotice

        emailId = emailNotice.id ?: ""

        // Any value other than "1", null included, triggers the read request.
        if (emailNotice.isRead != "1") {
            readEmail()
        }

        loadEmailInfo()
    }

    /**
     * 绑定数据
     */
    private fun bindEmailData(emailInfo: EmailNoticeBean.EmailNotice) {
        //标题
        val textTitle = findViewById<TextView>(R.id.tvTitle)
        textTitle.text = emailInfo.title
        //邮件来源
        val textName = findViewById<TextView>(R.id.tvName)
        // The source name comes from the intent extra "TITLE", not from the fetched email data.
        textName.text = intent.getStringExtra("TITLE")
        //内容
        val textContent = findViewById<TextView>(R.id.tvContent)
        textContent.text = emailInfo.contents
        //图片列表
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // One span with horizontal orientation gives a single, horizontally scrolling row of
        // images.
        recyclerView.layoutManager = GridLayoutManager(this@EmailInfoUI, 1, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = EmailImageRemoteAdapter(this@EmailInfoUI, emailInfo.pictures.toList()?.toMutableList())
        // Hides the divider when there are no images; the !! holds because the adapter was set on
        // the line above.
        if (recyclerView.adapter!!.itemCount == 0) findViewById<View>(R.id.recyclerLine).visibility = View.GONE
    }

    override fun rightClick(v: View) {
        //清除
        MessageDialog(this@EmailInfoUI).setMessage(getString(R.string.mall_email_delete)).setConfirmClick(View.OnClickListener {
            val jsonObject = HttpConfig.createJsonParams()
            val jsonArray = JsonArray()
            jsonArray.add(emailId)
            jsonObject.add("idList", jsonArray)
            // The EmailDelete event is posted and the screen finishes only when check is true and
            // httpCheck passes; otherwise nothing visible happens after confirming.
            jsonHttp(HttpConfig.messageDelete(jsonObject),jsonObject) { check, result ->
                    val bean = JsonUtil.getBean(result, BaseBean::class.java)
                    if (check && bean != null && bean.httpCheck()) {
                        showToast(bean.getMessage())
                        EventBus.getDefault().post(SystemMessageEvent(SystemMessageEnum.EmailDelete, emailId))
                        finish()
                    }
                }
        }).show()
    }

    /**
     * 加载email详情
     */
    private fun loadEmailInfo() {
        val jsonObject = HttpConfig.createJsonParams()
        jsonObject.addProperty("id", emailId)
        jsonHttp(HttpConfig.messageEmailInfo(jsonObject),jsonObject) { check, result ->
                val bean = JsonUtil.getBean(result, EmailInfoBean::class.java)
                // All four conditions must hold before the layout is shown and filled; otherwise
                // the screen stays blank.
                if (check && bean != null && bean.httpCheck() && bean.data != null) {
                    val contentLayout = findViewById<LinearLayout>(R.id.contentLayout)
                    contentLayout.visibility = View.VISIBLE
                    bindEmailData(bean.data!!)
                }
            }
    }

    /**
     * 设置已读
     */
    private fun readEmail() {
        val jsonObject = HttpConfig.createJsonParams()
        val jsonArray = JsonArray()
        jsonArray.add(emailId)
        jsonObject.add("idList", jsonArray)
        // The body lists the single emailId under "idList", the same shape as the delete request.
        jsonHttp(HttpConfig.messageRead(jsonObject), jsonObject) { check: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (check && bean != null && bean.httpCheck()) {
                EventBus.getDefault().post(SystemMessageEvent(SystemMessageEnum.EmailRead, emailId))
            }
        }
    }

}
