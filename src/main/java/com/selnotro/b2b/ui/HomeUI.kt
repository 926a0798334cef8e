/*
 * Hosts the main tabbed screen: five page fragments sit in a ViewPager, and the tab group drives
 * both the current page and each fragment's select, unselect and reselect callbacks by the same
 * index. Which tabs are visible, and which page opens first, depends on whether the personal type
 * is Show. Tabs change again when a PersonalType event arrives on the default EventBus. A NIM
 * online-status observer sends the user to the login screen once the status reports no automatic
 * re-login. The EventBus and NIM registrations made in onCreate are removed in onDestroy.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.library.AppManager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.ui.FullUI
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.fragment.HomeBoothStoreFm
import com.selnotro.b2b.fragment.HomeGeneralizeFm
import com.selnotro.b2b.fragment.HomeHomeFm
import com.selnotro.b2b.fragment.HomeMessageFm
import com.selnotro.b2b.fragment.HomeMineFm
import kotlinx.android.synthetic.main.ui_mall_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeUI : FullUI() {
    /**
     * List order is the page order, and the tab listener uses a tab's index directly into this
     * list, so tab indices must match it: 0 is home, 1 is booth store.
     */
    private val fms = mutableListOf<BaseFm>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_home)
        setApi19TransparentStatusBar()
        fms.add(HomeHomeFm())
        fms.add(HomeBoothStoreFm())
        fms.add(HomeMessageFm())
        fms.add(HomeGeneralizeFm())
        fms.add(HomeMineFm())

        // Needed for the @Subscribe handler below to receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        tabGroup.setOnChangeListener(tabChangeListener)
        // Passing true registers the observer; onDestroy passes false with the same instance to
        // remove it.
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, true)


        // Show users get the store tab instead of home and generalize, and open on page 1.
        if (PersonalType.Show == MyApplication.currentPersonalType) {
            tabHome.visibility = View.GONE
            tabGeneralize.visibility = View.GONE
            tabStore.visibility = View.VISIBLE
            tabStore.isSelected = true
            viewPager.setCurrentItem(1, false)
            // Page 1 loads only in onSelect; posted so its fragment's views exist by then.
            viewPager.post { fms[1].onSelect(1, tabStore) }
        } else {
            tabHome.visibility = View.VISIBLE
            tabStore.visibility = View.GONE
            tabHome.isSelected = true
            viewPager.setCurrentItem(0, false)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, false)
        super.onDestroy()
    }

    /**
     * Only changes tab visibility; it leaves the selected tab and current page unchanged.
     */
    @Subscribe
    fun personalTypeChangeEvent(type: PersonalType) {
        when (type) {
            PersonalType.Show -> {
                tabGeneralize.visibility = View.GONE
                tabHome.visibility = View.GONE
                tabStore.visibility = View.VISIBLE
            }
            else -> {
                tabGeneralize.visibility = View.VISIBLE
                tabHome.visibility = View.VISIBLE
                tabStore.visibility = View.GONE
            }
        }
    }

    /**
     * When wontAutoLogin is true, the SDK will not reconnect by itself, so the user is sent to
     * login with the kick-out message.
     */
    private val userStatusObserver = Observer<StatusCode> { code ->
        if (code.wontAutoLogin()) {
            LoginUI.start(this, getString(R.string.mall_kickout))
        }
    }

    private val tabChangeListener = object : HomeTabGroup.OnCheckedChangeListener {
        override fun onSelect(index: Int, button: HomeTabButton?) {
            // The page switches without animation before the fragment is told, so the fragment is
            // already current when its onSelect runs.
            viewPager.setCurrentItem(index, false)
            fms[index].onSelect(index, button)
        }

        override fun onUnSelect(index: Int, button: HomeTabButton?) {
            fms[index].onUnSelect(index, button)

        }

        override fun onReSelect(index: Int, button: HomeTabButton?) {
            fms[index].onReSelect(index, button)
        }
    }

    /**
     * The activity is not finished; it is kept and the device home screen is brought forward.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    companion object {
        /**
         * Other tracked activities are finished after HomeUI starts, so this screen becomes the
         * root; any HomeUI already in the list is kept.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeUI::class.java))
            AppManager.activitys.forEach {
                if (it !is HomeUI) {
                    it.finish()
                }
            }
        }
    }
}
