/*
 * Shows a contact's profile looked up by the IM id passed in the "ID" extra. The content stays
 * hidden until the server answers, and then bindData fills the views from the loaded data. The
 * store and brochure buttons open other screens with the profile's storeId, and send-message opens
 * a one-to-one NIM chat. Add-friend and delete-friend call server endpoints; delete first asks for
 * confirmation, and on success it sets isFriend to 0 and rebinds so the add button shows again.
 * Every request goes through dialogJsonHttp, and any failed response shows an error toast.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.UserDataBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_user_details.*

/**
 * 好友资料
 */
class UserDetailsUI : MallFullActionbarUI(), View.OnClickListener {
    // Assigned only by a successful loadData response; bindData and the click handlers read it, so
    // they rely on that load having finished.
    private lateinit var data: UserDataBean.UserData
    // Created on the first delete tap and reused afterwards, so its message and confirm listener
    // are set up only once.
    private var messageDialog: MessageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_user_details)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_user_details)
        titleHelper.showActionBarLine(true)


        // Kept hidden until loadData succeeds so no empty profile is shown.
        contentLayout.visibility = View.GONE
        loadData(intent.getStringExtra("ID"))

        btnStore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val storeId = data.storeId
                // A null or empty storeId makes the tap do nothing.
                if (storeId != null && storeId.isNotEmpty()) {
                    StoreDetailsUI.start(this@UserDetailsUI, storeId)
                }
            }
        })

        btnBrochure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val storeId = data.storeId
                if (storeId != null && storeId.isNotEmpty()) {
                    val intent = Intent(this@UserDetailsUI, BrochureUI::class.java)
                    intent.putExtra("ID", storeId)
                    startActivity(intent)
                }
            }
        })

        btnDelete.setOnClickListener(this)
        btnAddFriend.setOnClickListener(this)
        btnSendMessage.setOnClickListener(this)
    }

    // Shared by the delete, add-friend and send-message buttons; reference identity picks which
    // action runs.
    override fun onClick(v: View) {
        if (v === btnDelete) {
            if (messageDialog == null) {
                messageDialog = MessageDialog(this)
                messageDialog!!.setMessage(getString(R.string.mall_ui_user_details_delete_hint))
                messageDialog!!.setConfirmClick(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteFriend()
                    }
                })
            }
            messageDialog!!.show()
        } else if (v === btnAddFriend) {
            addFriend()
        } else if (v === btnSendMessage) {
            NimUIKit.startChatUI(this, SessionTypeEnum.P2P, data.imId)
        }
    }

    private fun bindData() {
        // Store and brochure buttons are hidden unless accountType is exactly "2" or "3"; nothing
        // here makes them visible again.
        if (data.accountType != "2" && data.accountType != "3") {
            btnStore.visibility = View.GONE
            btnBrochure.visibility = View.GONE
        }

        MallGlideApp.loadOss(this, data.headIcon, ivAvatar)
        // Falls back to nickName when realName is null, e.g. realName null and nickName "Li" shows
        // "Li".
        tvName.text = if (data.realName != null) data.realName else data.nickName
        tvStore.text = data.storeName
        tvNickName.text = String.format(getString(R.string.mall_ui_user_details_nickname), if (data.nickName != null) data.nickName else "")
        // Joins the region parts with no separator and turns null parts into empty text, e.g.
        // province "A", city null, district "C", address "D" gives "ACD".
        tvAddress.text = String.format("%s%s%s%s"
                , if (data.province != null) data.province else ""
                , if (data.city != null) data.city else ""
                , if (data.district != null) data.district else ""
                , if (data.address != null) data.address else "")
        tvPhone.text = data.account
        // Only the value 1 counts as a friend; any other value shows the add button instead of
        // delete.
        if (data.isFriend == 1) {
            btnAddFriend.visibility = View.GONE
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
            btnAddFriend.visibility = View.VISIBLE
        }
    }

    private fun loadData(imId: String?) {
        // A missing or empty id returns before any request, so the content stays hidden.
        if (imId.isNullOrEmpty()) {
            return
        }
        val params = HttpConfig.createJsonParams()
        params.addProperty("imId", imId)
        dialogJsonHttp(true, HttpConfig.messageContactInfo(params), params, { isTrue, result ->
            val bean = JsonUtil.getBean(result, UserDataBean::class.java)
            // A transport failure, an unparsable body, a failed httpCheck and a missing data
            // object are all handled the same way, by an error toast.
            if (!isTrue || bean == null || !bean.httpCheck() || bean.data == null) {
                showErrorToast(result, bean)
                return@dialogJsonHttp
            }
            data = bean.data!!
            contentLayout.visibility = View.VISIBLE
            bindData()
        })
    }

    private fun addFriend() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("imId", data.imId)
        dialogJsonHttp(true, HttpConfig.messageAddFriend(params), params, { isTrue, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (!isTrue || bean == null || !bean.httpCheck()) {
                showErrorToast(result, bean)
                return@dialogJsonHttp
            }
            // A successful add only shows the server message; isFriend and the buttons stay as
            // they were.
            showToast(bean.getMessage())
        })
    }

    private fun deleteFriend() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("imId", data.imId)
        dialogJsonHttp(true, HttpConfig.messageDeleteFriend(params), params, { isTrue, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (!isTrue || bean == null || !bean.httpCheck()) {
                showErrorToast(result, bean)
                return@dialogJsonHttp
            }
            // Resetting the local flag lets bindData swap delete for add without reloading the
            // profile.
            data.isFriend = 0
            bindData()
            showToast(bean.getMessage())
        })
    }

    companion object {
        /**
         * Puts the id under "ID", the key onCreate reads and passes to loadData as the imId.
         */
        fun start(context: Context, id: String?) {
            val intent = Intent(context, UserDetailsUI::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
