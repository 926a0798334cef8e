package com.selnotro.b2b.fragment

import android.Manifest
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.base.library.config.decoration.LinearDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.dialog.MessageDialog
import com.base.library.fragment.TitleFm
import com.base.library.getErrorMsg
import com.base.library.permission.PermissionHandler
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.MessageAdapter
import com.selnotro.b2b.bean.MessageUnReadBean
import com.selnotro.b2b.dialog.PopRightMenu
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.event.SystemMessageEvent
import com.selnotro.b2b.http.HttpConfig
import com.selnotro.b2b.ui.ContactsSelectUI
import com.selnotro.b2b.ui.ContactsUI
import com.selnotro.b2b.ui.EditEmailUI
import com.selnotro.b2b.ui.QrCodeUI
import com.selnotro.b2b.ui.SearchMatchingUI
import com.selnotro.b2b.ui.UpgradeEmailUI
import com.selnotro.b2b.ui.UserSearchUI
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem

import java.util.Collections
import java.util.Comparator

import kotlinx.android.synthetic.main.fm_mall_home_message.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeMessageFm : TitleFm(), View.OnClickListener {

    private lateinit var adapter: MessageAdapter
    private lateinit var loadingHelper: LoadingHelper
    private var popMenu: PopRightMenu? = null
    override fun getLayout() = R.layout.fm_mall_home_message

    /**
     * A load already running is never restarted. Once a load has succeeded, selecting the tab
     * again does not reload.
     */
    override fun onSelect(index: Int, button: HomeTabButton?) {
        if (loadingHelper.isLoading) {
            return
        }
        if (!loadingHelper.isSuccess) {
            loadingHelper.showLoadingView()
            loadSubscribe(false)
        }
    }

    override fun initViews() {
        setFullTitleView(com.base.library.R.id.titleLayout)
        titleSearch.findViewById<ImageView>(R.id.ivRightImage).setImageResource(R.mipmap.mall_title_add)
        titleSearch.findViewById<TextView>(R.id.btnSearch).setBackgroundColor(getColor(R.color.c_f4f4f4))
        titleSearch.findViewById<ImageView>(R.id.ivQrCode).setOnClickListener(this)
        titleSearch.findViewById<ImageView>(R.id.ivRightImage).setOnClickListener(this)
        titleSearch.findViewById<TextView>(R.id.btnSearch).setOnClickListener(this)
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), pullView)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(context)
                .setDivider(DisplayUtil.dp2px(context, 0.5f))
                .setColor(R.color.line)
        )
        adapter = MessageAdapter(context)
        pullView.swipeRecyclerView.setSwipeMenuCreator(swipeCreator)
        // The bridge position is the index of the right-menu item in the order swipeCreator adds
        // them, so 0 is pin and 1 is delete. Header rows are subtracted to get the data index.
        pullView.swipeRecyclerView.setSwipeMenuItemClickListener { bridge ->
            //关闭菜单
            bridge.closeMenu()
            //点的是哪一项
            if (bridge.position == 0) {
                topUp(bridge.adapterPosition - adapter.headerCount)
            } else {
                delete(bridge.adapterPosition - adapter.headerCount)
            }
        }
        pullView.swipeRecyclerView.setAdapter(adapter)
        // Registered here with true and released in onDestroyView with false. The two calls must
        // stay paired or the observer keeps referencing a destroyed view.
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeRecentContact(messageObserver, true)
        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            // isRefresh and pageIndex are ignored, so every pull reloads everything.
            override fun onLoadData(isRefresh: Boolean, pageIndex: Int) {
                loadSubscribe(true)
            }
        })
        EventBus.getDefault().register(this)
        // Triggers the first load, because loadingHelper is not yet successful.
        onSelect(1, null)
    }

    @Subscribe
    fun emailEvent(event: SystemMessageEvent) {
        // Starts a pull refresh, which goes through loadSubscribe(true) and refreshes the unread
        // counts.
        pullView.pullRefreshing(true)
    }

    @Subscribe
    fun personalTypeEvent(event: PersonalType) {
        adapter.setPersonalType(event)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(messageObserver, false)
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v) {
            titleSearch.findViewById<ImageView>(R.id.ivQrCode) -> {
                context.requestPermission(arrayOf(Manifest.permission.CAMERA), object : PermissionHandler() {
                    override fun onGranted() {
                        context.openUI(QrCodeUI::class.java)
                    }
                })
            }
            titleSearch.findViewById<ImageView>(R.id.ivRightImage) -> {
                showMenuPop()
            }
            titleSearch.findViewById<TextView>(R.id.btnSearch) -> {
                context.openUI(SearchMatchingUI::class.java)
            }
        }
    }

    private fun showMenuPop() {
        // The popup is built once and reused on later taps.
        if (popMenu == null) {
            popMenu = PopRightMenu(context) {
                when (it) {
                    PopRightMenu.Menu.GroupChat -> {//发起群聊
                        ContactsSelectUI.start(context)
                    }
                    PopRightMenu.Menu.AddFriend -> {//添加朋友
                        context.openUI(UserSearchUI::class.java)
                    }
                    PopRightMenu.Menu.EditEmail -> {//编辑消息邮箱
                        context.openUI(EditEmailUI::class.java)
                    }
                    PopRightMenu.Menu.Contacts -> {//通讯录
                        ContactsUI.start(context)
                    }
                    PopRightMenu.Menu.UpgradeEmail -> {//升级邮箱权限
                        context.openUI(UpgradeEmailUI::class.java)
                    }
                }
                popMenu!!.dismiss()
            }
        }
        // Shifts the popup 88.5dp left and 11dp up from the add icon.
        popMenu!!.showAsDropDown(titleSearch.findViewById<ImageView>(R.id.ivRightImage), -DisplayUtil.dp2px(context, 88.5f), -DisplayUtil.dp2px(context, 11f))
    }

    private fun delete(position: Int) {
        // The contact is taken when the swipe happens; its row is looked up again on confirm,
        // since an update may have re-sorted the list while the dialog was open.
        val contact = adapter.getItem(position) as RecentContact
        MessageDialog(context)
            .setMessage(getStr(R.string.mall_delete_confrim))
            .setConfirmClick(View.OnClickListener {
                NIMClient.getService(MsgService::class.java).deleteRecentContact(contact)
                adapter.remove(adapter.datas!!.indexOfFirst { it.contactId == contact.contactId && it.sessionType == contact.sessionType })
            }).show()
    }

    private fun topUp(position: Int) {
        val contact = adapter.getItem(position) as RecentContact
        // 最低位为置顶标记
        if (adapter.isTopUp(contact)) {
            // Only bit 0 changes and the other tag bits are kept: tag 5 becomes 4 when unpinned,
            // and tag 4 becomes 5 when pinned.
            contact.tag = (contact.tag and 1L.inv())
        } else {
            contact.tag = (contact.tag or 1L)
        }
        // The tag is stored back through updateRecent, and the local list is then re-sorted so the
        // row moves into the pinned or unpinned block.
        NIMClient.getService(MsgService::class.java).updateRecent(contact)
        sortRecentContacts(adapter.datas!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * The unread-count request must succeed before recent contacts are queried. On failure the
     * loading flag is cleared here, and otherwise in loadMessage's callback. isPull chooses
     * between the pull view's error and the full-page failure view.
     */
    private fun loadSubscribe(isPull: Boolean) {
        loadingHelper.isLoading = true
        val params = HttpConfig.createJsonParams()
        context.jsonHttp(HttpConfig.messageSystemNum(params), params, { success, json ->
            val bean = JsonUtil.getBean(json, MessageUnReadBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                adapter.setMessageUnRead(bean.data)
                loadMessage(isPull)
            } else {
                loadingHelper.isLoading = false
                if (isPull) {
                    pullView.loadError(true)
                } else {
                    loadingHelper.showFailureView(getErrorMsg(context, json, bean))
                }
            }
        })
    }

    private fun loadMessage(isPull: Boolean) {
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, recents: List<RecentContact>?, exception: Throwable?) {
                loadingHelper.isLoading = false
                // Only code 200 with a non-null list counts as success, and it marks loadingHelper
                // successful so later tab selections skip reloading.
                if (code == ResponseCode.RES_SUCCESS && recents != null) {
                    loadingHelper.isSuccess = true
                    if (isPull) {
                        pullView.loadFinish(true, false)
                    } else {
                        loadingHelper.showContentView()
                    }
                    sortRecentContacts(recents)
                    adapter.resetNotify(recents)
                } else {
                    if (isPull) {
                        pullView.loadError(true)
                    } else {
                        loadingHelper.showFailureView(context.getString(R.string.service_error))
                    }
                }
            }
        })
    }

    private val swipeCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        if (adapter.default == viewType) {
            val topUp = SwipeMenuItem(context)// 各种文字和图标属性设置。
            topUp.width = DisplayUtil.dp2px(context, 75f)
            topUp.height = ViewGroup.LayoutParams.MATCH_PARENT
            topUp.setBackgroundColorResource(R.color.c_fca0ad) // 设置菜单背景颜色
            topUp.setText(R.string.topUp)  // 文字，还可以设置文字颜色，大小等。。。
            topUp.setTextColorResource(android.R.color.white) // 设置颜色资源
            topUp.setTextSize(14) // 设置文字大小
            rightMenu.addMenuItem(topUp)           // 添加菜单到右侧。
            val delete = SwipeMenuItem(context)// 各种文字和图标属性设置。
            delete.width = DisplayUtil.dp2px(context, 75f)
            delete.height = ViewGroup.LayoutParams.MATCH_PARENT
            delete.setBackgroundColorResource(R.color.c_f81231) // 设置菜单背景颜色
            delete.setText(R.string.delete)  // 文字，还可以设置文字颜色，大小等。。。
            delete.setTextColorResource(android.R.color.white) // 设置颜色资源
            delete.setTextSize(14) // 设置文字大小
            rightMenu.addMenuItem(delete)           // 添加菜单到右侧。
        }
    }

    private val messageObserver = Observer<List<RecentContact>> { list ->
        if (adapter.datas == null) {
            adapter.resetNotify(list)
        } else {
            // Each incoming contact replaces an existing row with the same contactId and
            // sessionType. Without this, an updated session would show twice after addAll.
            for (contact in list) {
                for (i in 0 until adapter.datas!!.size) {
                    val contact1 = adapter.datas!![i]
                    if (contact.contactId == contact1.contactId && contact.sessionType == contact1.sessionType) {
                        adapter.datas!!.removeAt(i)
                        break
                    }
                }
            }
            adapter.datas!!.addAll(list)
            sortRecentContacts(adapter.datas!!)
            adapter.notifyDataSetChanged()
        }
    }

    private fun sortRecentContacts(list: List<RecentContact>) {
        if (list.isEmpty()) {
            return
        }
        // Pinned rows (tag bit 0 set) come first, then newer time first. With o1.tag=1 and
        // o2.tag=4, (1 and 1)-(4 and 1)=1, so o1 sorts first. Equal pin state and equal time keep
        // their relative order, since Collections.sort is stable.
        Collections.sort(list, Comparator<RecentContact> { o1, o2 ->
            // 先比较置顶tag
            val tag = (o1.tag and 1L) - (o2.tag and 1L)
            if (tag != 0L) {
                if (tag > 0) -1 else 1
            } else {
                // 再比较时间
                val time = o1.time - o2.time
                if (time == 0L) {
                    0
                } else {
                    if (time > 0) -1 else 1
                }
            }
        })
    }
}
