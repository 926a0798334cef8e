package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewTreeObserver

import com.base.library.AppManager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.bean.BaseBean
import com.base.library.fragment.BaseFm
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.toList
import com.base.library.ui.FullUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonArray
import com.netease.im.attachment.CommodityAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.umeng.library.ShareDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.bean.CreateOrderBean
import com.selnotro.b2b.bean.StoreDetailsBean
import com.selnotro.b2b.dialog.BoothBuyDialog
import com.selnotro.b2b.dialog.BuyNowDialog
import com.selnotro.b2b.enum_.CommodityType
import com.selnotro.b2b.event.BoothSelectEvent
import com.selnotro.b2b.event.CommodityEvent
import com.selnotro.b2b.fragment.CommodityBaseFm
import com.selnotro.b2b.fragment.CommodityDetailsFm
import com.selnotro.b2b.fragment.CommodityEvaluateFm
import com.selnotro.b2b.http.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_commodity_details.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommodityDetailsUI : FullUI(), View.OnClickListener {

    companion object {
        /**
         * Finishes every open CommodityDetailsUI first, so at most one stays in the stack.
         */
        fun start(context: Context, commodityID: String?) {
            val manager = AppManager.getActivitys()
            manager.forEach { (it as? CommodityDetailsUI)?.finish() }

            val intent = Intent(context, CommodityDetailsUI::class.java)
            intent.putExtra("ID", commodityID)
            context.startActivity(intent)
        }
    }

    private val fms: MutableList<BaseFm> = mutableListOf()

    private var moveY = 0.0
    private var data: CommodityDetailsBean.Data? = null
    private var store: StoreDetailsBean.StoreDetails? = null
    private var dialog: BuyNowDialog? = null
    private var boothDialog: BoothBuyDialog? = null
    private var shareDialog: ShareDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_commodity_details)
        initStatusBarHeight(titleLayout)
        setApi19TransparentStatusBar()

        // titleLayout has no measured height until the first layout pass, and setCurrentScroll
        // needs it as maxY. The listener removes itself so this runs once.
        titleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                titleLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setCurrentScroll(0, false)
            }
        })

        // The title, tabs and bottom bar stay hidden, and paging stays off, until commodityEvent
        // delivers data.
        tvTitle.visibility = View.GONE
        bottomLayout.visibility = View.GONE

        viewPager.setEnableSlide(false)

        btnBack.setOnClickListener(this)
        btnShopCar.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        btnCommodity.setOnClickListener(this)
        btnDetails.setOnClickListener(this)
        btnEvaluate.setOnClickListener(this)
        btnAddShopCar.setOnClickListener(this)
        btnBuyNow.setOnClickListener(this)
        btnService.setOnClickListener(this)
        btnCollect.setOnClickListener(this)
        btnStore.setOnClickListener(this)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> onTabSelect(position, btnCommodity, false)
                    1 -> onTabSelect(position, btnDetails, false)
                    2 -> onTabSelect(position, btnEvaluate, false)
                }
            }
        })

        EventBus.getDefault().register(this)

        // Fragment order must match the tab indexes 0, 1 and 2. commodityEvent casts fms[1] to
        // CommodityDetailsFm.
        val id = intent.getStringExtra("ID") ?: ""
        fms.add(CommodityBaseFm().setId(id))
        fms.add(CommodityDetailsFm())
        fms.add(CommodityEvaluateFm().setId(id))
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms)

        // onSelect is false, so the first fragment is not notified on start.
        onTabSelect(0, btnCommodity, false, false)
    }

    /**
     * Unregisters before super so no events reach a destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun commodityEvent(event: CommodityEvent) {
        data = event.data
        store = event.store

        // Booth and ticket goods cannot be added to the cart. They use their own paths under
        // btnBuyNow.
        if (data!!.goodsModel?.salesModel == CommodityType.Booth.type) {
            btnAddShopCar.visibility = View.GONE
        } else if (data!!.goodsModel?.salesModel == CommodityType.Ticket.type) {
            btnAddShopCar.visibility = View.GONE
        }

        (fms[1] as CommodityDetailsFm).setHtmlContent(event.data.goodsModel?.appContents)

        // "1" marks the goods as collected.
        btnCollect.isSelected = data?.goodsModel?.isCollection == "1"
        btnCollect.setText(if (btnCollect.isSelected) R.string.collected else R.string.collect)

        bottomLayout.visibility = View.VISIBLE
        setEnableSlide(true)
    }

    @Subscribe
    fun boothSelectEvent(event: BoothSelectEvent) {
        boothDialog?.setSelectIds(event)
    }

    override fun onClick(v: View) {
        when {
            v == btnBack -> {
                finish()
            }

            v == btnShopCar -> {
                openUI(ShopCarUI::class.java)
            }

            v == btnShare -> {
                if (data == null) return

                // The dialog is built once. Its callback reads data when sharing, so it always
                // uses the latest goods.
                if (shareDialog == null) {
                    shareDialog = ShareDialog(this) {
                        val web = UMWeb(data!!.goodsModel!!.shareUrl)
                        web.setTitle(data!!.goodsModel!!.name)
                        val url = String.format("https://media.example/%s", data!!.goodsModel!!.picture)
                        web.setThumb(UMImage(this@CommodityDetailsUI, url))
                        web.description = data!!.goodsModel!!.name
                        ShareAction(this@CommodityDetailsUI).setPlatform(it).withMedia(web).setCallback(null).share()
                    }
                }
                shareDialog?.show()
            }

            v == btnService -> {
                // 联系客户
                val accountId = store?.imId
                // Chat is opened only when the store has an IM account. The goods card is sent
                // before the chat screen opens.
                if (accountId != null) {
                    // 自定义消息
                    val attachment = CommodityAttachment()
                    attachment.id = data?.goodsModel?.goodsId
                    attachment.icon = data?.goodsModel?.picture
                    attachment.name = data?.goodsModel?.name
                    // Wholesale goods show their minimum price on the card, other goods their
                    // sales price.
                    attachment.price = if (CommodityType.Wholesale.type == data?.goodsModel?.salesModel) data?.goodsModel?.minPrice else data?.goodsModel?.salesPrice
                    // 创建自定义消息
                    val message = MessageBuilder.createCustomMessage(accountId, SessionTypeEnum.P2P, attachment)
                    // 消息状态设置为 sending
                    message.status = MsgStatusEnum.sending
                    // 发送消息
                    NIMClient.getService(MsgService::class.java).sendMessage(message, false).setCallback(null)

                    NimUIKit.startChatUI(this@CommodityDetailsUI, SessionTypeEnum.P2P, accountId)
                }
            }

            v == btnCollect -> {
                collect()
            }

            v == btnStore -> {
                StoreDetailsUI.start(this, data!!.goodsModel!!.storeId)
            }

            v == btnCommodity -> {
                onTabSelect(0, v, true)
            }

            v == btnDetails -> {
                onTabSelect(1, v, true)
            }

            v == btnEvaluate -> {
                onTabSelect(2, v, true)
            }

            v == btnAddShopCar -> {
                showBuyNowDialog(true)
            }

            v == btnBuyNow -> {
                if (data!!.goodsModel?.salesModel == CommodityType.Ticket.type) {
                    // Ticket goods skip the spec dialog. The goods id is used as itemsId with
                    // quantity 1.
                    createOrder(data?.goodsModel?.goodsId ?: "", 1)
                } else if (data!!.goodsModel?.salesModel == CommodityType.Booth.type) {
                    // The booth dialog keeps the data it was created with.
                    if (boothDialog == null) {
                        boothDialog = BoothBuyDialog(this, data!!) {
                            createBoothOrder()
                        }
                    }
                    boothDialog!!.show()
                } else {
                    showBuyNowDialog(false)
                }
            }
        }
    }

    /**
     * Returns 0 before the first layout pass.
     */
    fun getTitleHeight(): Int = titleLayout.measuredHeight

    fun setEnableSlide(enable: Boolean) {
        if (enable) {
            tvTitle.visibility = View.GONE
            tabGroup.visibility = View.VISIBLE
        } else {
            tvTitle.visibility = View.VISIBLE
            tabGroup.visibility = View.GONE
        }

        viewPager.setEnableSlide(enable)
    }

    fun scrollToEvaluate() {
        // onPageSelected updates the tab highlight for this jump.
        viewPager.setCurrentItem(2, false)
    }

    /**
     * Returns early if the tab is already selected. A tab click calls setCurrentItem, which fires
     * onPageSelected back into this method, and the early return ends that loop.
     */
    private fun onTabSelect(index: Int, tab: View, setPageEnable: Boolean, onSelect: Boolean = true) {
        if (tab.isSelected) return

        btnCommodity.isSelected = false
        btnDetails.isSelected = false
        btnEvaluate.isSelected = false
        tab.isSelected = true

        // The first page restores the stored scroll offset. The other pages force the title fully
        // opaque.
        if (index == 0) {
            setCurrentScroll(moveY.toInt(), false)
        } else {
            setCurrentScroll(titleLayout.measuredHeight, false)
        }
        if (setPageEnable) viewPager.setCurrentItem(index)
        if (onSelect) fms[index].onSelect(index)
    }

    /**
     * With scrolling true, dy is a delta added to the stored offset; otherwise dy is an absolute
     * offset and the stored offset stays unchanged. Example: maxY 200 and offset 50 give alpha1
     * (200-50)/200*255 = 191 for the icons and alpha2 50/200*255 = 63 for the title bar.
     */
    fun setCurrentScroll(dy: Int, scrolling: Boolean) {
        var moveY = dy.toDouble()
        val maxY = titleLayout.measuredHeight

        if (scrolling && maxY > 0) {
            this.moveY += moveY
            moveY = this.moveY
        }

        // Status bar icon colours switch only above API 23, once the offset passes half the title
        // height.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            if (moveY > maxY / 2) setNightStatus() else setDayStatus()
        }

        var alpha1 = 0
        var alpha2 = 255
        var bgMaxWidth = Math.max(btnBack.defaultImageView.width, btnBack.defaultImageView.height)

        // At or past maxY the title is fully opaque (alpha2 255, alpha1 0). With maxY 0 and a
        // non-negative offset this branch is skipped, so there is no division by zero.
        if (moveY < maxY) {
            alpha1 = ((maxY - moveY) / maxY * 255).toInt()
            alpha2 = (moveY / maxY * 255).toInt()
            // The icon background shrinks from btnBack.bgMaxWidth at offset 0 (alpha1 255) to the
            // icon's own size at maxY. If the icon is not measured yet, the full width is used.
            bgMaxWidth = if (bgMaxWidth > 0) (btnBack.bgMaxWidth - (btnBack.bgMaxWidth - bgMaxWidth) * (1 - alpha1 / 255.0f)).toInt() else btnBack.bgMaxWidth
        }

        titleLayout.background.alpha = alpha2
        btnBack.setAlpha(alpha2, alpha1, bgMaxWidth, bgMaxWidth)
        btnShopCar.setAlpha(alpha2, alpha1, bgMaxWidth, bgMaxWidth)
        btnShare.setAlpha(alpha2, alpha1, bgMaxWidth, bgMaxWidth)
        tabGroup.alpha = alpha2 / 255.0f
        actionBarLine.alpha = alpha2 / 255.0f
    }

    private fun showBuyNowDialog(isAddShopCar: Boolean) {
        // One dialog serves both buttons. isAddShopCar is read inside the callback, so it reflects
        // the button pressed last. setData runs only when the dialog is created. With no matched
        // spec, an empty itemsId is sent.
        if (dialog == null) {
            dialog = BuyNowDialog(this) { matchingAttr, number ->
                if (dialog!!.isAddShopCar) addShopCar(number, matchingAttr?.itemsId ?: "")
                else createOrder(matchingAttr?.itemsId ?: "", number)
                dialog!!.dismiss()
            }
            dialog!!.setData(data!!)
        }
        dialog!!.isAddShopCar = isAddShopCar
        dialog!!.show()
    }

    private fun addShopCar(number: Int, itemIds: String) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("itemsId", itemIds)
        params.addProperty("quantity", number)
        dialogJsonHttp(true, HttpConfig.addShopCar(params), params, { httpSuccess, json ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (!httpSuccess || bean?.httpCheck() != true) {
                showErrorToast(json, bean)
            } else {
                showToast(bean.getMessage())
            }
        })
    }

    private fun createOrder(itemIds: String, number: Int) {
        val params = HttpConfig.createJsonParams()
        params.addProperty("itemsId", itemIds)
        params.addProperty("salesModel", data?.goodsModel?.salesModel)
        params.addProperty("quantity", number)
        dialogJsonHttp(true, HttpConfig.orderCreate(params), params, { httpSuccess, json ->
            val bean = JsonUtil.getBean(json, CreateOrderBean::class.java)
            // A success response without order data is treated as an error.
            if (!httpSuccess || bean?.httpCheck() != true || bean.data == null) {
                showErrorToast(json, bean)
            } else {
                val intent = Intent(this, OrderConfirmUI::class.java)
                intent.putExtra("ID", bean.data!!.orderId)
                intent.putExtra("TYPE", data!!.goodsModel?.salesModel)
                startActivity(intent)
            }
        })
    }

    private fun createBoothOrder() {
        val params = HttpConfig.createJsonParams()
        val boothValueList = JsonArray()

        // Every booth field below must already be chosen in the dialog, or these non-null
        // assertions throw. Quantity is always 1.
        boothDialog!!.selectAttr!!.event!!.selectIds!!.toList()?.forEach { boothValueList.add(it) }

        params.addProperty("itemsId", data?.goodsModel?.goodsId ?: "")
        params.addProperty("salesModel", data?.goodsModel?.salesModel)
        params.addProperty("quantity", 1)
        params.addProperty("boothCate", boothDialog!!.selectBooth!!.attributeId)
        params.addProperty("boothId", boothDialog!!.selectAttr!!.event!!.areaId)
        params.add("boothValueList", boothValueList)
        params.addProperty("isOnlinePay", boothDialog!!.selectPayMode!!.type)
        dialogJsonHttp(true, HttpConfig.orderCreate(params), params, { httpSuccess, json ->
            val bean = JsonUtil.getBean(json, CreateOrderBean::class.java)
            if (!httpSuccess || bean?.httpCheck() != true || bean.data == null) {
                showErrorToast(json, bean)
            } else {
                val intent = Intent(this, OrderConfirmUI::class.java)
                intent.putExtra("ID", bean.data!!.orderId)
                intent.putExtra("TYPE", data!!.goodsModel?.salesModel)
                startActivity(intent)
            }
        })
    }

    private fun collect() {
        val params = HttpConfig.createJsonParams()
        params.addProperty("headerId", data?.goodsModel?.goodsId)
        params.addProperty("type", 1)
        // The request carries no add or remove flag. Local state flips only after a successful
        // response, and isCollection is set from the button state before the button flips.
        dialogJsonHttp(true, HttpConfig.storeCollectAndSubscribe(params), params, { httpSuccess, json ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (!httpSuccess || bean?.httpCheck() != true) {
                showErrorToast(json, bean)
            } else {
                data?.goodsModel?.let {
                    it.isCollection = if (btnCollect.isSelected) "0" else "1"
                }
                btnCollect.isSelected = !btnCollect.isSelected
                btnCollect.setText(if (btnCollect.isSelected) R.string.collected else R.string.collect)
            }
        })
    }

}
