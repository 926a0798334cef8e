/*
 * Composes and sends a message with receivers and optional images. Receivers arrive as an EventBus
 * ContactsEvent from ContactsSelectUI, and images come in through GalleryManager into a horizontal
 * EmailImageAdapter. The shared jsonParams object gathers acceptIdList, picturesList, title and
 * contents over several calls before send posts it. When images are present, the finish action
 * uploads them through OSSHelper first and sends their returned URLs. Otherwise it sets
 * picturesList to null and sends at once. Registering with EventBus in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View

import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.OSSHelper
import com.base.library.utils.JsonUtil
import com.lanbetec.library.GalleryManager
import com.lanbetec.library.event.ImagesEvent
import com.lanbetec.library.ui.GalleryUI
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.EmailImageAdapter
import com.selnotro.b2b.bean.ContactsBean
import com.selnotro.b2b.enum_.ContactsSelectType
import com.selnotro.b2b.event.ContactsEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_edit_email.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EditEmailUI : MallActionBarUI() {

    /**
     * Stays null until the first Email ContactsEvent, and the current selection is handed back to
     * ContactsSelectUI each time it opens.
     */
    private var contacts: ArrayList<ContactsBean.Contacts>? = null
    private lateinit var ossHelper: OSSHelper
    private lateinit var adapter: EmailImageAdapter
    /**
     * Created once per screen, so a retry after a failed send overwrites the same keys in the same
     * object.
     */
    private lateinit var jsonParams: JsonObject
    private lateinit var galleryManager: GalleryManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_edit_email)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_edit_email_title)
        titleHelper.showRightText(true, R.string.finish)
        titleHelper.tvRight?.setTextColor(ContextCompat.getColor(this, R.color.c_f81231))
        titleHelper.showActionBarLine(true)
        jsonParams = HttpConfig.createJsonParams()
        ossHelper = OSSHelper(this)
        // A span count of 1 with horizontal orientation gives a single row of thumbnails that
        // scrolls sideways.
        recyclerView.layoutManager = GridLayoutManager(this, 1, OrientationHelper.HORIZONTAL, false)
        // The lambda reads galleryManager, which is assigned further down. This works only because
        // the lambda runs on a later click, after onCreate has finished.
        adapter = EmailImageAdapter(this) {
            galleryManager.showMenuDialog(adapter)
        }
        recyclerView.adapter = adapter

        btnAddReceiver.setOnClickListener {
            ContactsSelectUI.start(this, ContactsSelectType.Email, contacts)
        }

        galleryManager = GalleryManager(this, object : GalleryManager.GalleryListener {
            override fun goGallery(tag: Any?): Boolean {
                // The tag is the adapter passed to showMenuDialog, so its hashCode becomes the id
                // that onImageEvent checks.
                GalleryUI.start(this@EditEmailUI, tag.hashCode(), 5, adapter.datas)
                return true
            }

            override fun photoResult(tag: Any?, path: String) {
                adapter.addNotify(path)
            }
        })
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Gallery and camera results reach photoResult only through this forwarding.
        galleryManager.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onImageEvent(event: ImagesEvent) {
        // Image events carrying another tag are ignored.
        if (adapter.hashCode() == event.tag) {
            adapter.resetNotify(event.images)
        }
    }

    @Subscribe
    fun onContactsEvent(event: ContactsEvent) {
        if (event.type == ContactsSelectType.Email) {
            contacts = event.datas
            var text = ""
            val array = JsonArray()
            // Nicknames A and B build ",A,B", which is trimmed to "A,B" below. With an empty list
            // the text stays "", and the length check skips the trim.
            contacts?.forEach {
                text += "," + it.nickName
                array.add(it.memberId)
            }
            if (text.length > 1) {
                text = text.substring(1)
            }
            // Replaces any earlier list of ids, so removed receivers are not kept.
            jsonParams.add("acceptIdList", array)
            etReceiver.text = text
        }
    }

    override fun rightClick(v: View) {
        // The checks run in order (receivers, title, content), and each one stops at the first
        // missing value with its own toast.
        if (contacts == null || contacts!!.size == 0) {
            showToast(this, R.string.mall_ui_edit_email_receive_empty)
            return
        }
        if (isEmpty(etTitle)) {
            showToast(this, R.string.mall_ui_edit_email_title_empty)
            return
        }
        if (isEmpty(etContent)) {
            showToast(this, R.string.mall_ui_edit_email_content_empty)
            return
        }
        if (adapter.datas.isNullOrEmpty()) {
            // Gson stores a null element as JsonNull, which clears pictures left from a failed
            // upload attempt.
            jsonParams.add("picturesList", null)
            send()
        } else {
            val pDialog = showLoadingDialog(true, false)
            // Cancelling aborts the upload, and the listener is detached so it fires only once.
            pDialog.setOnCancelListener {
                ossHelper.cancel()
                pDialog.resetCancelListener()
            }
            ossHelper.upLoadList(adapter.datas!!, object : OSSHelper.UpLoadListener {
                override fun progress(successCount: Int, count: Int) {
                    // Shows a count such as "2/5" while the upload is running.
                    pDialog.setMessage(String.format(this@EditEmailUI.getString(R.string.mall_uploading, "$successCount/$count")))
                }

                override fun callback(success: Boolean, urlList: List<String>?, message: String) {
                    if (success) {
                        val images = JsonArray()
                        urlList?.forEach {
                            images.add(it)
                        }
                        jsonParams.add("picturesList", images)
                        send()
                    } else {
                        showToast(this@EditEmailUI, R.string.service_error)
                        // The listener is detached before cancel(), so closing the dialog here
                        // does not call ossHelper.cancel again.
                        pDialog.resetCancelListener()
                        pDialog.cancel()
                    }

                }
            })
        }
    }

    private fun send() {
        // Title and contents are read at send time, so edits made during the upload are included.
        jsonParams.addProperty("title", etTitle.text.toString())
        jsonParams.addProperty("contents", etContent.text.toString())

        val url = HttpConfig.sendEmail(jsonParams)
        dialogJsonHttp(true, url, jsonParams, { isSuccess, resultJson ->
            val item = JsonUtil.getBean(resultJson, BaseBean::class.java)
            // The screen closes only when the HTTP call succeeds, the body parses and httpCheck
            // passes. Any other result shows an error and leaves the screen open for a retry.
            if (isSuccess && item != null && item.httpCheck()) {
                showToast(this@EditEmailUI, item.getMessage())
                finish()
            } else {
                showErrorToast(this@EditEmailUI, resultJson, item)
            }
        })
    }

}
