/*
 * Lets the user write a review of one purchased item in an order, attach up to 9 images, and
 * submit it. onCreate reads the order id and commodity from the extras that start puts on the
 * intent. It also sets up a 3-column image grid whose adapter opens the gallery menu, and
 * registers with EventBus so images chosen in the gallery replace the adapter's list. submit
 * checks the text and uploads any images through OSSHelper. post then sends the comment inside a
 * one-element goodsCommentList, broadcasts an OrderEvent on success and closes the screen.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.toStr
import com.base.library.config.OSSHelper
import com.base.library.config.decoration.GridDecoration
import com.base.library.bean.BaseBean
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.lanbetec.library.GalleryManager
import com.lanbetec.library.event.ImagesEvent
import com.lanbetec.library.ui.GalleryUI
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.EvaluateImageAdapter
import com.selnotro.b2b.bean.OrderCommodity
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.OrderMenu
import com.selnotro.b2b.event.OrderEvent
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_evaluate.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EvaluateUI : MallActionBarUI() {

    private lateinit var galleryManager: GalleryManager
    private lateinit var adapter: EvaluateImageAdapter
    private lateinit var ossHelper: OSSHelper

    /**
     * Both ids are set in onCreate from the "ID" and "BEAN" extras, so the screen must be launched
     * through start.
     */
    private lateinit var orderId:String
    private lateinit var goodsId:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_evaluate)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_order_list_btn_evaluate)
        titleHelper.showActionBarLine(true)
        orderId = intent.getStringExtra("ID")
        val orderCommodity = intent.getSerializableExtra("BEAN") as OrderCommodity
        // A commodity without an id is sent with an empty orderGoodsId.
        goodsId = orderCommodity.id ?: ""
        // Anonymity starts selected, so a review goes out with isAnonymous 1 unless the user turns
        // it off.
        btnAnonymity.isSelected = true
        MallGlideApp.loadOss(this@EvaluateUI, orderCommodity.picture, ivIcon)
        tvName.text = orderCommodity.goodsName
        btnSubmit.setOnClickListener {
            submit()
        }
        btnAnonymity.setOnClickListener {
            btnAnonymity.isSelected = !btnAnonymity.isSelected
        }
        val layoutManager = GridLayoutManager(this@EvaluateUI, 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.isNestedScrollingEnabled = false
        val decoration = DisplayUtil.dp2px(this@EvaluateUI, 5F)
        recyclerView.addItemDecoration(GridDecoration(this@EvaluateUI)
                .setDivider(decoration, decoration))
        // The limit of 9 matches the maximum passed to GalleryUI.start. The adapter itself is the
        // tag handed to the menu dialog.
        adapter = EvaluateImageAdapter(this@EvaluateUI, 9) {
            galleryManager.showMenuDialog(adapter)
        }
        recyclerView.adapter = adapter
        ossHelper = OSSHelper(this@EvaluateUI)
        galleryManager = GalleryManager(this, object : GalleryManager.GalleryListener {

            override fun goGallery(tag: Any?): Boolean {
                // The request code is the tag's hash, which is the adapter's hash. onImageEvent
                // matches on that same value.
                GalleryUI.start(this@EvaluateUI, tag.hashCode(), 9, adapter.datas)
                return true
            }

            // A single photo is appended, while gallery results replace the whole list in
            // onImageEvent.
            override fun photoResult(tag: Any?, path: String) {
                adapter.addNotify(path)
            }
        })
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so that GalleryManager can call photoResult.
        galleryManager.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe
    fun onImageEvent(event: ImagesEvent) {
        // Only image events tagged with this adapter's hash are accepted.
        if (adapter.hashCode() == event.tag) {
            adapter.resetNotify(event.images)
        }
    }

    private fun submit() {
        if (etContent.isEmpty()) {
            showToast(etContent.hint)
            return
        }
        val params = JsonObject()
        params.addProperty("orderGoodsId",goodsId)
        params.addProperty("contents",etContent.text.toString())
        // pictures stays empty unless the upload succeeds and overwrites it.
        params.addProperty("pictures","")
        if (adapter.datas?.isEmpty() == false) {
            val dialog = showLoadingDialog(true, false)
            // Cancelling the loading dialog stops the uploads that are still running.
            dialog.setOnCancelListener {
                ossHelper.cancel()
                dialog.resetCancelListener()
            }
            ossHelper.upLoadList(adapter.datas!!, object : OSSHelper.UpLoadListener {
                override fun progress(successCount: Int, count: Int) {
                    // Shows progress such as "2/5" for two of five images uploaded.
                    dialog.setMessage(String.format(getString(R.string.mall_uploading, "$successCount/$count")))
                }
                override fun callback(success: Boolean, urlList: List<String>?, message: String) {
                    // If the upload fails, a service error is shown, the dialog is closed and
                    // nothing is posted.
                    if (!success) {
                        showToast(R.string.service_error)
                        dialog.resetCancelListener()
                        dialog.cancel()
                        return
                    }
                    // The uploaded URLs are converted with toStr and replace the empty pictures
                    // value before posting.
                    params.addProperty("pictures",urlList?.toStr())
                    post(params)
                }
            })
            // With images, post runs only from the upload callback. This return keeps it from also
            // running straight away.
            return
        }
        post(params)
    }

    private fun post(params:JsonObject) {
        val jsonParams = HttpConfig.createJsonParams()
        jsonParams.addProperty("orderId",orderId)
        jsonParams.addProperty("isAnonymous",if(btnAnonymity.isSelected) 1 else 0)
        val array = JsonArray()
        array.add(params)
        jsonParams.add("goodsCommentList",array)
        // Success needs the request to succeed, the result to parse into a BaseBean and httpCheck
        // to pass. Otherwise showErrorToast reports the raw result.
        dialogJsonHttp(true, HttpConfig.sendEvaluate(jsonParams), jsonParams, jsonHttp@{ isSuccess, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                // Broadcasts an Evaluate event for this order id, then shows the server's message
                // and finishes.
                EventBus.getDefault().post(OrderEvent(OrderMenu.Evaluate,orderId))
                showToast(bean.getMessage())
                finish()
                return@jsonHttp
            }
            showErrorToast(result, bean)
        })
    }

    companion object {
        /**
         * Puts the order id and the serializable commodity under the keys that onCreate reads.
         */
        fun start(context: Context, orderId:String, commodity: OrderCommodity) {
            val intent = Intent(context, EvaluateUI::class.java)
            intent.putExtra("ID",orderId)
            intent.putExtra("BEAN",commodity)
            context.startActivity(intent)
        }
    }
}
