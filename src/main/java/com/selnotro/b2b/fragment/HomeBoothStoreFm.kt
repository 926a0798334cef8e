/*
 * Shows the logged-in user's own store page inside a home tab. The header image, store info, tab
 * bar and menu start hidden, and the store details are fetched only when the tab is selected and
 * no earlier load has succeeded. On success, loadFinish stores the details in data, reveals the
 * views, wires the click listeners and puts four child fragments behind a view pager. From then
 * on, the app bar's scroll offset drives how opaque the toolbar and icons are, and onClick routes
 * search, share, collect, subscribe, tab and VR taps; collect and subscribe change data and the
 * counters only after the server confirms.
 */
package com.selnotro.b2b.fragment

import android.content.Intent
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
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.MyViewPage
import com.umeng.library.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.StoreSearchUI
import com.selnotro.b2b.ui.VRPlayerUI
import com.selnotro.b2b.view.ShadeView
import kotlin.math.abs

class HomeBoothStoreFm : BaseFm(), View.OnClickListener {

    private val layoutId = R.layout.ui_mall_store_details

    private val fms = mutableListOf<BaseFm>()

    /**
     * Assigned only in loadFinish, which also attaches the click listeners, so any tap that reads
     * it comes after it is set.
     */
    private lateinit var data: StoreDetailsBean.StoreDetails

    /**
     * Created on the first share tap and reused for every later one.
     */
    private var shareDialog: ShareDialog? = null

    /**
     * Stops onSelect from loading again and keeps the scroll fade off until the store content is
     * shown.
     */
    private var isSuccess = false

    /**
     * Zero means not measured yet; it is filled on the first offset event after a successful load,
     * once the tab group has a real position.
     */
    private var maxHeight: Int = 0

    override fun getLayout(): Int {
        return layoutId
    }

    /**
     * A failed load leaves isSuccess false, so selecting the tab again retries the request.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (isSuccess) return
        loadData()
    }

    override fun initViews() {


        // INVISIBLE rather than GONE keeps the button's space in the toolbar while it cannot be
        // seen or tapped.
        view!!.findViewById<ShadeView>(R.id.btnBack).apply {
            visibility = View.INVISIBLE
            isClickable = false
        }

        view!!.findViewById<AppBarLayout>(R.id.appBar)
                .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

                    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                        if (!isSuccess) return
                        // Scroll distance over which the toolbar fades in
                        if (maxHeight == 0)
                            // This is the scroll distance at which the tab group reaches the
                            // bottom of the toolbar. For example, a tab group top of 600 and a
                            // toolbar height of 150 give 450, so an offset of -225 gives alpha 127
                            // and shade 128.
                            maxHeight = view!!.findViewById<LinearLayout>(R.id.tabGroup).top - view!!.findViewById<Toolbar>(R.id.toolbar).height
                        val alpha = (abs(verticalOffset) / (maxHeight * 1f) * 255).toInt()
                        setActionBarLight(alpha, 255 - alpha)
                    }
                })


        // Before data arrives, the toolbar is fully opaque with zero shade.
        setActionBarLight(255, 0)

        view!!.findViewById<ImageView>(R.id.ivStoreBg).visibility = View.GONE

        view!!.findViewById<LinearLayout>(R.id.layoutStoreInfo).visibility = View.GONE

        view!!.findViewById<LinearLayout>(R.id.tabGroup).visibility = View.GONE

        view!!.findViewById<ConstraintLayout>(R.id.menuLayout).visibility = View.GONE
    }

    /**
     * Applies the same pair to the toolbar background and the three ShadeView icons. Every caller
     * here passes an alpha and shade that add up to 255.
     */
    private fun setActionBarLight(alpha: Int, shade: Int) {
        val toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.background.setAlpha(alpha)

        view!!.findViewById<ShadeView>(R.id.btnBack).run { setAlpha(alpha, shade, bgMaxWidth, bgMaxHeight) }
        view!!.findViewById<ShadeView>(R.id.btnClassify).run { setAlpha(alpha, shade, bgMaxWidth, bgMaxHeight) }
        view!!.findViewById<ShadeView>(R.id.btnShare).run { setAlpha(alpha, shade, bgMaxWidth, bgMaxHeight) }
    }

    override fun onClick(v: View) {

        // Each branch looks its view up again and compares it with the tapped view; the first
        // match wins.
        when (v) {
            view!!.findViewById<TextView>(R.id.btnSearch),
            view!!.findViewById<ShadeView>(R.id.btnClassify)
            -> startActivity(Intent(context, StoreSearchUI::class.java).apply { putExtra("ID", MyApplication.getLoginData()?.storeId) })

            view!!.findViewById<ShadeView>(R.id.btnShare) -> {

                if(shareDialog == null) {
                    // The lambda gets the chosen platform as it and reads data when the user
                    // shares, so it uses the latest store name, logo and introduction.
                    shareDialog = ShareDialog(context) {
                        val web = UMWeb(data.shareUrl)
                        web.setTitle(data.storeName)
                        web.setThumb(UMImage(context, "https://oss.store.example/${data.logo}"))
                        web.setDescription(data.introduction)
                        ShareAction(context)
                                .setPlatform(it)
                                .withMedia(web)
                                .setCallback(null)
                                .share()
                    }
                }

                shareDialog!!.show()
            }

            // Type 2 is collect and type 3 is subscribe, the same codes collectAndSubscribe sends
            // to the server.
            view!!.findViewById<TextView>(R.id.btnCollect) -> view!!.findViewById<TextView>(R.id.btnCollect).let { collectAndSubscribe(it, 2) }

            view!!.findViewById<TextView>(R.id.btnSubscribe) -> view!!.findViewById<TextView>(R.id.btnSubscribe).let { collectAndSubscribe(it, 3) }


            // These indices must match the order in which loadFinish adds fragments to fms.
            view!!.findViewById<FrameLayout>(R.id.btnTabHome) -> tabClick(0, v)
            view!!.findViewById<FrameLayout>(R.id.btnTabCommodity) -> tabClick(1, v)
            view!!.findViewById<FrameLayout>(R.id.btnTabHistory) -> tabClick(2, v)
            view!!.findViewById<FrameLayout>(R.id.btnTabCompany) -> tabClick(3, v)
            view!!.findViewById<FrameLayout>(R.id.btnTabVr) -> {
                // A null or empty VR URL shows a toast instead of opening the player.
                if (data.vrUrl.isNullOrEmpty())
                    context.showToast(R.string.mall_ui_store_details_vr_empty)
                else
                    startActivity(Intent(context, VRPlayerUI::class.java).apply { putExtra("URL", this@HomeBoothStoreFm.data.vrUrl) })
            }
        }

    }

    private fun loadFinish(data: StoreDetailsBean.StoreDetails) {
        this.data = data

        isSuccess = true

        view!!.findViewById<ImageView>(R.id.ivStoreBg).visibility = View.VISIBLE

        view!!.findViewById<LinearLayout>(R.id.layoutStoreInfo).visibility = View.VISIBLE

        view!!.findViewById<LinearLayout>(R.id.tabGroup).visibility = View.VISIBLE

        view!!.findViewById<FrameLayout>(R.id.btnTabHistory).visibility = View.VISIBLE

        // Selected by default to match the pager's first page, the store home fragment.
        view!!.findViewById<FrameLayout>(R.id.btnTabHome).isSelected = true

        view!!.findViewById<TextView>(R.id.btnSearch).setOnClickListener(this)

        view!!.findViewById<ShadeView>(R.id.btnClassify).setOnClickListener(this)

        view!!.findViewById<ShadeView>(R.id.btnShare).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.btnCollect).setOnClickListener(this)

        view!!.findViewById<TextView>(R.id.btnSubscribe).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.btnTabHome).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.btnTabCommodity).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.btnTabHistory).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.btnTabCompany).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.btnTabVr).setOnClickListener(this)

        // The order sets the tab index for each fragment. storeId is asserted non-null here, so a
        // response without it throws.
        fms.add(StoreHomeFm().setData(data))
        fms.add(StoreCommodityFm().setId(data.storeId!!))
        fms.add(StoreHistoryCommodityFm().setId(data.storeId!!))
        fms.add(StoreCompanyFm().setData(data))

        view!!.findViewById<MyViewPage>(R.id.viewPager).adapter = SupportFragmentAdapter(childFragmentManager, fms)

        MallGlideApp.loadOss(context, data.banner, view!!.findViewById<ImageView>(R.id.ivStoreBg))

        MallGlideApp.loadOss(context, data.logo, view!!.findViewById<ImageView>(R.id.ivStoreIcon))

        view!!.findViewById<TextView>(R.id.tvStoreName).text = data.storeName

        view!!.findViewById<TextView>(R.id.tvFans).text = getString(R.string.mall_ui_store_details_fans, data.collectionNum.toString())

        view!!.findViewById<TextView>(R.id.tvSubscribe).text = getString(R.string.mall_ui_store_details_subscribe, data.subscriptionNum.toString())

        // Only the string "1" counts as collected; null or any other value shows the uncollected
        // state.
        view!!.findViewById<TextView>(R.id.btnCollect).isSelected = data.isCollection == "1"

        view!!.findViewById<TextView>(R.id.btnCollect).setText(if (view!!.findViewById<TextView>(R.id.btnCollect).isSelected) R.string.collected else R.string.collect)

        view!!.findViewById<TextView>(R.id.btnSubscribe).isSelected = data.isSubscription == "1"

        view!!.findViewById<TextView>(R.id.btnSubscribe).setText(if (view!!.findViewById<TextView>(R.id.btnSubscribe).isSelected) R.string.subscribed else R.string.subscribe)


    }

    /**
     * Returns early on an already selected tab, so the child's onSelect is not fired again. Only
     * the four pager tabs are cleared; the VR tab is never selected.
     */
    private fun tabClick(index: Int, tab: View) {
        if (tab.isSelected) return
        view!!.findViewById<FrameLayout>(R.id.btnTabHome).isSelected = false
        view!!.findViewById<FrameLayout>(R.id.btnTabCommodity).isSelected = false
        view!!.findViewById<FrameLayout>(R.id.btnTabHistory).isSelected = false
        view!!.findViewById<FrameLayout>(R.id.btnTabCompany).isSelected = false
        tab.isSelected = true
        view!!.findViewById<MyViewPage>(R.id.viewPager).currentItem = index
        // Lets the newly shown child fragment react to being selected.
        fms[index].onSelect(index)
    }

    private fun loadData() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("id", MyApplication.getLoginData()?.storeId)

        // The callback's isSuccess shadows the field, which is why the field is written through
        // this.
        context.dialogJsonHttp(true, HttpConfig.storeDetails(params), params, { isSuccess, result ->
            val bean = JsonUtil.getBean(result, StoreDetailsBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.data != null) {
                // loadFinish sets this flag too; setting it here first leaves the same end state.
                this.isSuccess = true
                loadFinish(bean.data!!)
            } else {
                // The flag stays false here, so the next tab selection requests again.
                context.showErrorToast(result, bean)
            }
        })
    }

    // type 2 toggles the collect state, type 3 the subscription
    private fun collectAndSubscribe(view: View, type: Int) {
        // view is the tapped button, and its selected state is the state from before this tap. For
        // example, a selected collect button with collectionNum 10 becomes "0" and 9, and then the
        // button is deselected.
        val params = HttpConfig.createJsonParams()
        params.addProperty("headerId", MyApplication.getLoginData()?.storeId)
        params.addProperty("type", type)

        context.dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { isSuccess, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {

                if (type == 2) {
                    data.isCollection = if (view.isSelected) "0" else "1"
                    var num = data.collectionNum
                    // A null count is left null, and only the flag changes.
                    if (num != null)
                        data.collectionNum = if (view.isSelected) num - 1 else num + 1

                    this.view!!.findViewById<TextView>(R.id.tvFans).text = getString(R.string.mall_ui_store_details_fans, data.collectionNum.toString())
                }

                if (type == 3) {
                    data.isSubscription = if (view.isSelected) "0" else "1"
                    var num = data.subscriptionNum
                    if (num != null)
                        data.subscriptionNum = if (view.isSelected) num - 1 else num + 1

                    this.view!!.findViewById<TextView>(R.id.tvSubscribe).text = getString(R.string.mall_ui_store_details_subscribe, data.subscriptionNum.toString())
                }

                // The toggle comes after both branches because they read the old selected state to
                // decide the direction.
                view.isSelected = !view.isSelected

                // Both labels are refreshed whatever the type, which keeps each one in line with
                // its button's selected state.
                this.view!!.findViewById<TextView>(R.id.btnCollect).setText(if (this.view!!.findViewById<TextView>(R.id.btnCollect).isSelected) R.string.collected else R.string.collect)

                this.view!!.findViewById<TextView>(R.id.btnSubscribe).setText(if (this.view!!.findViewById<TextView>(R.id.btnSubscribe).isSelected) R.string.subscribed else R.string.subscribe)

            } else {
                // On failure, data, the counters and the buttons are left unchanged.
                context.showErrorToast(result, bean)
            }
        })
    }
}
