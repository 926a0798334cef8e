/*
 * Shows one store's detail screen: it reads the store id from the launching intent, asks the
 * server for the details, and only after a good response reveals the header, tabs and menu and
 * builds the three fragment pages. Until then isSuccess stays false and data is unset. Because of
 * that, the scroll-driven toolbar fading is skipped, and the buttons that read data get their
 * listeners only in loadFinish. While the app bar collapses, its offset becomes an alpha that
 * fades the toolbar in and fades the shaded buttons. The collect and subscribe buttons post a
 * toggle request and, on success, flip the local flags and counts.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.bean.BaseBean
import com.base.library.fragment.BaseFm
import com.base.library.setShadow
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.JsonUtil
import com.base.library.view.MyViewPage
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.umeng.library.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.fragment.StoreCommodityFm
import com.selnotro.b2b.fragment.StoreCompanyFm
import com.selnotro.b2b.fragment.StoreHomeFm
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.view.ShadeView
import kotlin.math.abs

/**
 * 店铺详情
 */
class StoreDetailsUI : FullUI(), View.OnClickListener {
    /**
     * Filled once in loadFinish in the order home, commodity, company. tabClick uses indices 0 to
     * 2 into this list, so the order must match the tab buttons.
     */
    private val fms: MutableList<BaseFm> = mutableListOf()

    /**
     * Sent unchanged to the server for loading, collecting and subscribing, and passed on to the
     * search screen.
     */
    private lateinit var storeId: String

    /**
     * Set true only in loadFinish. It gates the offset listener, so no fading runs while the
     * header is still hidden.
     */
    private var isSuccess = false

    /**
     * Scroll distance over which the toolbar goes from transparent to opaque. Zero means it is not
     * yet measured, and it is measured only once.
     */
    private var maxHeight = 0

    /**
     * Reading this before loadFinish throws, which is why the share, VR and collect handlers are
     * wired only after loading.
     */
    private lateinit var data: StoreDetailsBean.StoreDetails

    // 分享dialog
    private var shareDialog: ShareDialog? = null

    /**
     * The toolbar background takes alpha. Each shade button gets the same alpha and show values
     * plus its own maximum background size.
     */
    private fun setActionBarLight(alpha: Int, show: Int) {
        findViewById<Toolbar>(R.id.toolbar).background.alpha = alpha
        findViewById<ShadeView>(R.id.btnBack).run { setAlpha(alpha, show, bgMaxWidth, bgMaxHeight) }
        findViewById<ShadeView>(R.id.btnClassify).run { setAlpha(alpha, show, bgMaxWidth, bgMaxHeight) }
        findViewById<ShadeView>(R.id.btnShare).run { setAlpha(alpha, show, bgMaxWidth, bgMaxHeight) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_store_details)
        setNightStatus()
        // A missing or null extra becomes an empty string.
        storeId = intent.getStringExtra("ID") ?: ""

        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if (!isSuccess) return
                // Taken on the first offset event after loading, once tabGroup is visible and laid
                // out: the tab row's top minus the toolbar height.
                if (maxHeight == 0) maxHeight = findViewById<LinearLayout>(R.id.tabGroup).top - findViewById<Toolbar>(R.id.toolbar).height
                // verticalOffset is zero or negative while collapsing. For example, maxHeight 400
                // and offset -100 give progress 0.25, alpha 63 and show 192.
                val progress = abs(verticalOffset).div(maxHeight * 1.0f)
                val alpha = (progress * 255).toInt()
                setActionBarLight(alpha, 255 - alpha)
            }
        })

        // Starting look before any scroll: opaque toolbar, show 0.
        setActionBarLight(255, 0)

        // Header, info and tabs stay hidden until the details arrive. At this point only the back
        // button has a listener.
        findViewById<ImageView>(R.id.ivStoreBg).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutStoreInfo).visibility = View.GONE
        findViewById<LinearLayout>(R.id.tabGroup).visibility = View.GONE
        findViewById<ShadeView>(R.id.btnBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.menuLayout).setShadow()
        findViewById<ConstraintLayout>(R.id.menuLayout).visibility = View.GONE
        loadData()
    }

    /**
     * 加载完成
     */
    private fun loadFinish(details: StoreDetailsBean.StoreDetails) {
        // Assigned before isSuccess is set, so the offset listener and click handlers always find
        // data ready.
        data = details
        isSuccess = true

        findViewById<ImageView>(R.id.ivStoreBg).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutStoreInfo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.tabGroup).visibility = View.VISIBLE
        // Marks the home tab, which matches the pager's first item.
        findViewById<FrameLayout>(R.id.btnTabHome).isSelected = true

        findViewById<TextView>(R.id.btnSearch).setOnClickListener(this)
        findViewById<ShadeView>(R.id.btnClassify).setOnClickListener(this)
        findViewById<ShadeView>(R.id.btnShare).setOnClickListener(this)
        findViewById<TextView>(R.id.btnCollect).setOnClickListener(this)
        findViewById<TextView>(R.id.btnSubscribe).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btnTabHome).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btnTabCommodity).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btnTabCompany).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.btnTabVr).setOnClickListener(this)

        fms.add(StoreHomeFm().setData(details))
        fms.add(StoreCommodityFm().setId(storeId))
        fms.add(StoreCompanyFm().setData(details))

        // The adapter is attached only after a good load, so the pager stays empty on failure.
        findViewById<MyViewPage>(R.id.viewPager).adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        findViewById<ConstraintLayout>(R.id.menuLayout).visibility = View.VISIBLE

        // 按类查找
        findViewById<TextView>(R.id.btnCategory).setOnClickListener {
            val intent = Intent(this, StoreSearchUI::class.java)
            intent.putExtra("ID", storeId)
            startActivity(intent)
        }

        // 客服
        findViewById<TextView>(R.id.btnService).setOnClickListener {
            // Opens a one-to-one chat with the store's imId.
            NimUIKit.startChatUI(this, SessionTypeEnum.P2P, details.imId)
        }

        MallGlideApp.loadOss(this, details.banner, findViewById(R.id.ivStoreBg))
        MallGlideApp.loadOss(this, details.logo, findViewById(R.id.ivStoreIcon))
        findViewById<TextView>(R.id.tvStoreName).text = details.storeName
        findViewById<TextView>(R.id.tvFans).text = this.getString(R.string.mall_ui_store_details_fans, details.collectionNum.toString())
        findViewById<TextView>(R.id.tvSubscribe).text = this.getString(R.string.mall_ui_store_details_subscribe, details.subscriptionNum.toString())
        // Only "1" counts as collected; any other value, null included, shows the plain label.
        findViewById<TextView>(R.id.btnCollect).isSelected = details.isCollection == "1"
        findViewById<TextView>(R.id.btnCollect).setText(if (findViewById<TextView>(R.id.btnCollect).isSelected) R.string.collected else R.string.collect)
        findViewById<TextView>(R.id.btnSubscribe).isSelected = details.isSubscription == "1"
        findViewById<TextView>(R.id.btnSubscribe).setText(if (findViewById<TextView>(R.id.btnSubscribe).isSelected) R.string.subscribed else R.string.subscribe)
    }

    override fun onClick(v: View) {
        when {
            v == findViewById<ShadeView>(R.id.btnBack) -> finish()
            v == findViewById<TextView>(R.id.btnSearch) || v == findViewById<ShadeView>(R.id.btnClassify) -> {
                val intent = Intent(this, StoreSearchUI::class.java)
                intent.putExtra("ID", storeId)
                startActivity(intent)
            }
            v == findViewById<ShadeView>(R.id.btnShare) -> {
                // The dialog is built once and reused. Its callback reads data when sharing
                // happens, so it uses the current store fields.
                if (shareDialog == null) {
                    shareDialog = ShareDialog(this, {
                        // it is the platform picked in the dialog. The thumbnail URL is built by
                        // formatting the logo path into a fixed template.
                        ShareAction(this).setPlatform(it).withMedia(UMWeb(data.shareUrl).apply {
                            title = data.storeName
                            setThumb(UMImage(this@StoreDetailsUI, String.format("https://store-assets.example/%s", data.logo)))
                            description = data.introduction
                        }).setCallback(null).share()
                    })
                }
                shareDialog!!.show()
            }
            // The type is sent to the server and also picks which fields collectAndSubscribe
            // updates: 2 for collect, 3 for subscribe.
            v == findViewById<TextView>(R.id.btnCollect) -> collectAndSubscribe(findViewById(R.id.btnCollect), 2)
            v == findViewById<TextView>(R.id.btnSubscribe) -> collectAndSubscribe(findViewById(R.id.btnSubscribe), 3)
            v == findViewById<FrameLayout>(R.id.btnTabHome) -> tabClick(0, v)
            v == findViewById<FrameLayout>(R.id.btnTabCommodity) -> tabClick(1, v)
            v == findViewById<FrameLayout>(R.id.btnTabCompany) -> tabClick(2, v)
            v == findViewById<FrameLayout>(R.id.btnTabVr) -> {
                // A null or empty URL shows a toast instead of opening the player.
                if (data.vrUrl.isNullOrEmpty()) {
                    this.showToast(R.string.mall_ui_store_details_vr_empty)
                } else {
                    startActivity(Intent(this, VRPlayerUI::class.java).putExtra("URL", data.vrUrl))
                }
            }
        }
    }

    private fun tabClick(index: Int, tab: View) {
        // Tapping the current tab again does nothing, so onSelect is not fired twice.
        if (tab.isSelected) return
        // The VR tab is never cleared here because it is never selected; tapping it opens a new
        // screen instead.
        findViewById<FrameLayout>(R.id.btnTabHome).isSelected = false
        findViewById<FrameLayout>(R.id.btnTabCommodity).isSelected = false
        findViewById<FrameLayout>(R.id.btnTabCompany).isSelected = false
        tab.isSelected = true
        findViewById<MyViewPage>(R.id.viewPager).currentItem = index
        fms[index].onSelect(index)
        // The bottom menu shows only on the home page.
        findViewById<ConstraintLayout>(R.id.menuLayout).visibility = if (index == 0) View.VISIBLE else View.GONE
    }

    private fun loadData() {
        val json = HttpConfig.createJsonParams()
        json.addProperty("id", storeId)
        // The lambda's isSuccess is the request result and hides the field of the same name.
        dialogJsonHttp(true, HttpConfig.storeDetails(json), json) { isSuccess, result ->
            val bean = JsonUtil.getBean(result, StoreDetailsBean::class.java)
            // On any failure the screen keeps its hidden header and only shows an error toast.
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                loadFinish(bean.data!!)
            } else {
                showErrorToast(result, bean)
            }
        }
    }

    /**
     * view is the tapped button. Its isSelected value before the request is the state being
     * switched away from.
     */
    private fun collectAndSubscribe(view: View, type: Int) {
        val json = HttpConfig.createJsonParams()
        json.addProperty("headerId", storeId)
        json.addProperty("type", type)
        dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(json), json) { isSuccess, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                if (type == 2) {
                    // view.isSelected still holds the old state here. Example: 10 fans and not
                    // collected gives isCollection "1" and a count of 11.
                    data.isCollection = if (view.isSelected) "0" else "1"
                    // A null count stays null and is shown as its toString value.
                    data.collectionNum?.let { data.collectionNum = if (view.isSelected) it - 1 else it + 1 }
                    findViewById<TextView>(R.id.tvFans).text = getString(R.string.mall_ui_store_details_fans, data.collectionNum.toString())
                }
                if (type == 3) {
                    data.isSubscription = if (view.isSelected) "0" else "1"
                    data.subscriptionNum?.let { data.subscriptionNum = if (view.isSelected) it - 1 else it + 1 }
                    findViewById<TextView>(R.id.tvSubscribe).text = getString(R.string.mall_ui_store_details_subscribe, data.subscriptionNum.toString())
                }
                // This flip comes after the data updates, because those branches read the old
                // selected state.
                view.isSelected = !view.isSelected
                // Both labels are refreshed from their own selected state, whichever type was
                // sent.
                findViewById<TextView>(R.id.btnCollect).setText(if (findViewById<TextView>(R.id.btnCollect).isSelected) R.string.collected else R.string.collect)
                findViewById<TextView>(R.id.btnSubscribe).setText(if (findViewById<TextView>(R.id.btnSubscribe).isSelected) R.string.subscribed else R.string.subscribe)
            } else {
                showErrorToast(result, bean)
            }
        }
    }

    companion object {
        /**
         * The id may be null; onCreate turns a missing value into an empty string.
         */
        fun start(context: Context, storeId: String?) {
            val intent = Intent(context, StoreDetailsUI::class.java)
            intent.putExtra("ID", storeId)
            context.startActivity(intent)
        }
    }
}
