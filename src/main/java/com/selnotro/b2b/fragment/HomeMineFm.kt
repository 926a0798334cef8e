/*
 * Shows the signed-in user's profile page: avatar, name, collection counts, order counts by status
 * and a grid of utility entries, and lets an account with a store switch between buying and
 * selling identities. Data flows from loadBuyerInfo or loadSellerInfo, through a JSON callback
 * that parses UserDataBean, into bindData, which fills the views. Identity changes are posted as
 * PersonalType events on EventBus and applied by personalTypeChangeEvent, which rewrites
 * MyApplication.currentPersonalType and the visible sections. A new avatar goes through gallery
 * pick, square crop, compression, OSS upload and a server save. initViews must run before the
 * other methods, because it sets the lateinit fields they use.
 */
package com.selnotro.b2b.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.library.bean.BaseBean
import com.base.library.config.OSSHelper
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.TitleFm
import com.base.library.utils.BitmapUtils
import com.base.library.utils.FileUtils
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.getErrorMsg
import com.base.library.showErrorToast
import com.base.library.showToast
import com.lanbetec.library.GalleryManager
import com.shihang.pulltorefresh.view.SwipeRefreshLayout
import com.soundcloud.android.crop.Crop
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.MineUtilsAdapter
import com.selnotro.b2b.bean.Category
import com.selnotro.b2b.bean.UserDataBean
import com.selnotro.b2b.bean.UserDataBean.UserData
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.enum_.OrderType
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.AddressListUI
import com.selnotro.b2b.ui.BrochureUI
import com.selnotro.b2b.ui.CollectCommodityListUI
import com.selnotro.b2b.ui.CollectStoreListUI
import com.selnotro.b2b.ui.MyDataUI
import com.selnotro.b2b.ui.MyQrCodeUI
import com.selnotro.b2b.ui.OrderListUI
import com.selnotro.b2b.ui.SettingUI
import com.selnotro.b2b.ui.ShopCarUI
import com.selnotro.b2b.ui.StoreDetailsUI

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * One onClick handles every clickable view registered in initViews, matching the clicked view
 * against each looked-up view in turn.
 */
class HomeMineFm : TitleFm() , View.OnClickListener {

    private lateinit var ossHelper: OSSHelper
    private lateinit var loadingHelper:LoadingHelper
    /**
     * Set in photoResult to the crop output file and read in onActivityResult after a successful
     * crop, so the crop result depends on a pick having run first in this instance.
     */
    private var cropPath:String?=null
    private lateinit var galleryManager: GalleryManager
    /**
     * Assigned only in bindData; the avatar click in non-buyer mode reads data.storeId, which
     * throws if no load has succeeded yet.
     */
    private lateinit var data: UserData
    private lateinit var mineUtilsAdapter: MineUtilsAdapter
    /**
     * Derived from accountType on each successful buyer load; while it is Buyer, the identity
     * switch only shows a toast.
     */
    private var storeType = PersonalType.Buyer

    override fun getLayout()= R.layout.fm_mall_home_mine

    /**
     * Loads only when no request is in flight and no earlier load has succeeded. So the first
     * selection shows the loading view and fetches buyer info, and later selections do nothing.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (!loadingHelper.isLoading) {
            if (!loadingHelper.isSuccess) {
                loadingHelper.showLoadingView()
                loadBuyerInfo(false)
            }
        }
    }

    /**
     * After the first successful load, each return to the started state asks the pull layout to
     * refresh again; it is skipped while a request runs and before any success.
     */
    override fun onStart() {
        super.onStart()
        if (loadingHelper.isLoading) return
        if (loadingHelper.isSuccess) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).pullRefreshing(true,true)
        }
    }

    /**
     * Builds the title bar, the pull layout, the utility grid and the avatar picker, wires the
     * click listeners, and registers for EventBus last.
     */
    override fun initViews() {
        ossHelper = OSSHelper(context)
        setFullTitleView(R.id.titleLayout,R.id.defaultActionBar)
                .setBackgroundColor(ContextCompat.getColor(context,R.color.c_f81231))
        titleHelper.showBack(true,R.mipmap.mall_title_setting)
        titleHelper.showRightImage(true,R.mipmap.mall_title_shopcar)
        view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout)
                .setColorSchemeResources(R.color.loadingColor)
        // The helper switches between the loading layout and the pull layout, and carries the
        // isLoading and isSuccess flags that onSelect, onStart and both loaders read and write.
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), view!!.findViewById(R.id.pullLayout))
        val myCollectLayout = view!!.findViewById<LinearLayout>(R.id.myCollectLayout)
        // Collections are shown only for buyers, the same rule personalTypeChangeEvent applies on
        // later switches.
        myCollectLayout.visibility = if(MyApplication.currentPersonalType == PersonalType.Buyer) View.VISIBLE else View.GONE
        // A pull reloads the identity that is current at that moment, with isPull true, so a
        // failure only ends the spinner.
        view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if(MyApplication.currentPersonalType == PersonalType.Buyer) {
                    loadBuyerInfo(true)
                }else{
                    loadSellerInfo(true)
                }
            }

        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context,4)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled  = false
        // This local list shadows the data field. It starts with the address entry only; the QR
        // code entry is added when personalTypeChangeEvent switches to a non-buyer identity.
        val data = arrayListOf<Category>()
        data.add(Category(R.mipmap.mall_mine_util_address, R.string.mall_mine_util_address))
        // Routes a tap by the string resource id of the tapped Category, so entries with any other
        // string do nothing.
        mineUtilsAdapter = MineUtilsAdapter(context,data,{
            when(it.str){
                R.string.mall_mine_util_address -> context.openUI(AddressListUI::class.java)
                R.string.mall_mine_util_qrCode -> context.openUI(MyQrCodeUI::class.java)
            }
        })
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mineUtilsAdapter
        galleryManager = GalleryManager(context,object : GalleryManager.GalleryListener{
            override fun photoResult(tag: Any?, path: String) {
                // Each pick gets a fresh crop target in the thumb cache, named from the current
                // millisecond time.
                cropPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB,System.currentTimeMillis().toString()+".jpg")
                val fromPath:Uri
                val toPath:Uri
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    fromPath = Uri.fromFile(File(path))
                    toPath = Uri.fromFile(File(cropPath))
                }else{
                    fromPath = FileProvider.getUriForFile(context,context.packageName+".provider",File(path))
                    toPath = FileProvider.getUriForFile(context,context.packageName+".provider",File(cropPath))
                }
                // Starting the crop with this fragment as the target sends its result to
                // onActivityResult under Crop.REQUEST_CROP.
                Crop.of(fromPath,toPath).asSquare().start(context,this@HomeMineFm)
            }

        })
        view!!.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.btnEditInfo).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btnIdentitySwitch).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.btnCollectedStore).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.btnCollectedCommodity).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.btnBrochure).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btnAllOrder).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.btnUnPay).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.btnPaid).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.btnUnReceive).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.btnUnEvaluate).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.btnAfterSale).setOnClickListener(this)
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun leftClick(v: View) {
        context.openUI(SettingUI::class.java)
    }

    override fun rightClick(v: View) {
        context.openUI(ShopCarUI::class.java)
    }

    /**
     * Called by EventBus for PersonalType posts, which loadBuyerInfo and loadSellerInfo make after
     * a successful switch. Buyer offers a switch to seller, shows collections and signature, makes
     * the edit row clickable, and leaves only the address entry. Seller and Show do the opposite
     * and add the QR code entry. It saves the type globally first, so later clicks and refreshes
     * use it.
     */
    @Subscribe
    fun personalTypeChangeEvent(type:PersonalType){
        MyApplication.currentPersonalType = type
        when(MyApplication.currentPersonalType){
            PersonalType.Buyer -> {
                view!!.findViewById<TextView>(R.id.btnIdentitySwitch).setText(R.string.fm_mine_switchover_seller)
                view!!.findViewById<LinearLayout>(R.id.myCollectLayout).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.btnEditInfo).isClickable = true
                view!!.findViewById<TextView>(R.id.tvSignature).visibility = View.VISIBLE
                val data = arrayListOf<Category>()
                data.add(Category(R.mipmap.mall_mine_util_address, R.string.mall_mine_util_address))
                mineUtilsAdapter.resetNotify(data)
            }
            else -> {
                view!!.findViewById<TextView>(R.id.btnIdentitySwitch).setText(R.string.fm_mine_switchover_buyer)
                view!!.findViewById<LinearLayout>(R.id.myCollectLayout).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.btnEditInfo).isClickable = false
                view!!.findViewById<TextView>(R.id.tvSignature).visibility = View.GONE
                val data = arrayListOf<Category>()
                data.add(Category(R.mipmap.mall_mine_util_address, R.string.mall_mine_util_address))
                data.add(Category(R.mipmap.mall_mine_util_qrcode, R.string.mall_mine_util_qrCode))
                mineUtilsAdapter.resetNotify(data)
            }
        }
    }

    /**
     * A successful crop is compressed into a second cache file and uploaded; if compression fails,
     * the flow stops with no message. Any other result, a cancelled crop included, goes to the
     * gallery manager, which handles its own camera and album requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
            val tempPath = FileUtils.getSdCacheFilePath(FileUtils.THUMB,
                    System.currentTimeMillis().toString()+".jpg")
            if(BitmapUtils.compressBitmap(cropPath!!,tempPath,true)){
                upload(tempPath)
            }
        }else {
            galleryManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The when compares views by equality, so the first branch whose looked-up view is the clicked
     * one runs.
     */
    override fun onClick(v: View) {
        when(v){
            // In a seller or show identity the avatar opens the user's store by data.storeId; as a
            // buyer it opens the photo source menu that starts the avatar change.
            view!!.findViewById<ImageView>(R.id.ivAvatar) -> {
                if(MyApplication.currentPersonalType != PersonalType.Buyer){
                    StoreDetailsUI.start(context,data.storeId)
                }else {
                    galleryManager.showMenuDialog(this)
                }
            }
            view!!.findViewById<LinearLayout>(R.id.btnEditInfo) ->{
                context.openUI(MyDataUI::class.java)
            }
            view!!.findViewById<LinearLayout>(R.id.btnBrochure) -> {
                context.openUI(BrochureUI::class.java)
            }
            view!!.findViewById<LinearLayout>(R.id.btnCollectedCommodity) ->{
                context.openUI(CollectCommodityListUI::class.java)
            }
            view!!.findViewById<LinearLayout>(R.id.btnCollectedStore) ->{
                context.openUI(CollectStoreListUI::class.java)
            }
            // Blocked with a toast when the last buyer load found a plain buyer account.
            // Otherwise, from a non-buyer identity it reloads buyer info as a switch, which posts
            // Buyer on success. From buyer it loads seller info, which posts Seller or Show.
            view!!.findViewById<TextView>(R.id.btnIdentitySwitch) -> {
                if(storeType == PersonalType.Buyer){
                    context.showToast(R.string.fm_mine_toast_seller)
                    return
                }
                if(MyApplication.currentPersonalType != PersonalType.Buyer){
                    loadBuyerInfo(false,true)
                }else {
                    loadSellerInfo(false)
                }
            }
            view!!.findViewById<TextView>(R.id.btnAllOrder) ->{
                OrderListUI.start(context,OrderType.ALL,MyApplication.currentPersonalType)
            }
            view!!.findViewById<RelativeLayout>(R.id.btnUnPay) ->{
                OrderListUI.start(context,OrderType.UnPay,MyApplication.currentPersonalType)
            }
            view!!.findViewById<RelativeLayout>(R.id.btnPaid) ->{
                OrderListUI.start(context,OrderType.Paid,MyApplication.currentPersonalType)
            }
            view!!.findViewById<RelativeLayout>(R.id.btnUnReceive) ->{
                OrderListUI.start(context,OrderType.UnReceive,MyApplication.currentPersonalType)
            }
            view!!.findViewById<RelativeLayout>(R.id.btnUnEvaluate) ->{
                OrderListUI.start(context,OrderType.UnEvaluate,MyApplication.currentPersonalType)
            }
            view!!.findViewById<RelativeLayout>(R.id.btnAfterSale) ->{
                OrderListUI.start(context,OrderType.AfterSale,MyApplication.currentPersonalType)
            }
        }
    }

    /**
     * Stores the user data for later clicks and fills every field. Each order badge is hidden when
     * its text is "0": a getOrderNum of 0 gives "0" and GONE, while 3 gives "3" and VISIBLE.
     */
    fun bindData(data:UserData){
        this.data = data
        //bind avatar
        MallGlideApp.loadOssAvatar(context,data.headIcon,view!!.findViewById<ImageView>(R.id.ivAvatar))
        view!!.findViewById<TextView>(R.id.tvName).text = data.nickName
        view!!.findViewById<TextView>(R.id.tvCollectedWaresNum).text = data.goodsCollectionsNum
        view!!.findViewById<TextView>(R.id.tvCollectedStoreNum).text = data.storeCollectionsNum
        view!!.findViewById<TextView>(R.id.tvBrochureNum).text = data.brochuresNum
        view!!.findViewById<TextView>(R.id.tvUnPayNum).text = data.getOrderNum(OrderType.UnPay).toString()
        view!!.findViewById<TextView>(R.id.tvUnPayNum).visibility  =
                if(view!!.findViewById<TextView>(R.id.tvUnPayNum).text == "0") View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvPaidNum).text = data.getOrderNum(OrderType.Paid).toString()
        view!!.findViewById<TextView>(R.id.tvPaidNum).visibility  =
                if(view!!.findViewById<TextView>(R.id.tvPaidNum).text == "0") View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvReceiveNum).text = data.getOrderNum(OrderType.UnReceive).toString()
        view!!.findViewById<TextView>(R.id.tvReceiveNum).visibility  =
                if(view!!.findViewById<TextView>(R.id.tvReceiveNum).text == "0") View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvUnCommentNum).text = data.getOrderNum(OrderType.UnEvaluate).toString()
        view!!.findViewById<TextView>(R.id.tvUnCommentNum).visibility  =
                if(view!!.findViewById<TextView>(R.id.tvUnCommentNum).text == "0") View.GONE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvAfterSale).text = data.getOrderNum(OrderType.AfterSale).toString()
        view!!.findViewById<TextView>(R.id.tvAfterSale).visibility  =
                if(view!!.findViewById<TextView>(R.id.tvAfterSale).text == "0") View.GONE else View.VISIBLE
    }

    /**
     * isPull marks a pull refresh and isTypeChange a switch from a non-buyer identity. isLoading
     * is set before the request and cleared first in the callback, so onSelect and onStart skip
     * while a request runs.
     */
    private fun loadBuyerInfo(isPull:Boolean,isTypeChange:Boolean = false){
        loadingHelper.isLoading = true
        val callback = fun(isSuccess:Boolean,result:String){
            loadingHelper.isLoading = false
            val bean = JsonUtil.getBean(result,UserDataBean::class.java)
            if(isSuccess && bean != null && bean.httpCheck() && bean.data != null){
                // accountType "2" maps to Seller, "3" to Show and any other value to Buyer; this
                // gates the switch button.
                storeType = when(bean.data!!.accountType){
                    "2" -> PersonalType.Seller
                    "3" -> PersonalType.Show
                    else -> PersonalType.Buyer
                }
                // A switch posts Buyer so the page flips identity, and leaves the loading flags as
                // they are. Any other success marks the first load done, so onSelect stops
                // reloading and onStart starts refreshing.
                if (isTypeChange) {
                    EventBus.getDefault().post(PersonalType.Buyer)
                }else {
                    loadingHelper.isSuccess = true
                    loadingHelper.showContentView()
                }
                // Called on every success path, not only pulls, before the new data is bound.
                view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(true)
                bindData(bean.data!!)
                return
            }
            val errorMessage = context.getErrorMsg(result,bean)
            // A failed pull only ends the refresh spinner, and a failed switch keeps the content. A
            // failed first load replaces the content with the failure view. All show a toast.
            if(isPull){
                view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(false)
            }else if(!isTypeChange){
                loadingHelper.showFailureView(errorMessage)
            }
            context.showToast(errorMessage)
        }
        val params = HttpConfig.createJsonParams()
        // A switch goes through dialogJsonHttp, while first loads and pulls use jsonHttp.
        if (isTypeChange) {
            context.dialogJsonHttp(true, HttpConfig.mineBuyerInfo(params),
                    params, callback)
        }else {
            context.jsonHttp(HttpConfig.mineBuyerInfo(params),params,callback)
        }
    }

    /**
     * isPull marks a pull refresh; otherwise this is a switch from buyer. Unlike loadBuyerInfo, it
     * never changes storeType or the isSuccess flag.
     */
    private fun loadSellerInfo(isPull: Boolean){
        loadingHelper.isLoading = true
        val callback = fun(isSuccess:Boolean,result:String){
            loadingHelper.isLoading = false
            val bean = JsonUtil.getBean(result,UserDataBean::class.java)
            if(isSuccess && bean != null && bean.httpCheck() && bean.data != null){
                // A pull in seller mode only ends the spinner and rebinds, without posting a type.
                if(isPull) {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(true)
                }else {
                    // A switch copies the store id into the saved login data when that data
                    // exists. It then posts Seller when storeType equals PersonalType.Seller.type,
                    // and Show for any other value.
                    val loginBean = MyApplication.getLoginData()
                    loginBean?.storeId = bean.data!!.storeId
                    if(PersonalType.Seller.type == bean.data!!.storeType) {
                        EventBus.getDefault().post(PersonalType.Seller)
                    }else{
                        EventBus.getDefault().post(PersonalType.Show)
                    }
                }
                bindData(bean.data!!)
                return
            }
            // A failed seller load ends a pull's spinner and shows a toast. The loading and content
            // views keep their current state.
            if(isPull) view!!.findViewById<SwipeRefreshLayout>(R.id.pullLayout).setRefreshResult(false)
            context.showErrorToast(result,bean)
        }
        val params = HttpConfig.createJsonParams()
        if(isPull) {
            context.jsonHttp(HttpConfig.mineSellerInfo(params), params, callback)
        }else{
            context.dialogJsonHttp(true, HttpConfig.mineSellerInfo(params),
                    params,callback)
        }
    }

    /**
     * Cancelling the loading dialog cancels the OSS upload. Both paths then reset the cancel
     * listener, so a later cancel cannot cancel an upload that has already ended.
     */
    private fun upload(path:String){
        val dialog = context.showLoadingDialog(true,false)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener{
            override fun onCancel(dialogInterface: DialogInterface?) {
                ossHelper.cancel()
                dialog.resetCancelListener()
            }
        })
        // On success the dialog is left open and the remote path goes to save; on failure the
        // dialog closes and a service error toast appears.
        ossHelper.upload(path,fun(isSuccess,remotePath){
            dialog.resetCancelListener()
            if(isSuccess){
                save(remotePath)
            }else{
                context.closeLoadingDialog()
                context.showToast(getStr(R.string.service_error))
            }
        },true,true)
    }

    /**
     * Sends the uploaded remote path as headIcon. Only the status is read, so it parses a
     * BaseBean, and on success the avatar view is reloaded from the new path without a full
     * refresh.
     */
    private fun save(path:String){
        val params = HttpConfig.createJsonParams()
        params.addProperty("headIcon",path)
        context.dialogJsonHttp(true, HttpConfig.mineAvatarUpdate(params)
                ,params,fun(isSuccess,result){
            val bean = JsonUtil.getBean(result,BaseBean::class.java)
            if(isSuccess && bean != null && bean.httpCheck()){
                MallGlideApp.loadOssAvatar(context,path,view!!.findViewById<ImageView>(R.id.ivAvatar))
                return
            }
            context.showErrorToast(result,bean)
        })
    }

}
