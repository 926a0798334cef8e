/*
 * Tests the home screen's first tab and its entries. It checks the banner, header ads and
 * recommended goods, which are paged and refreshed. It checks that the located city is applied and
 * that choosing another city reloads the goods. It checks that each title-bar entry starts its
 * screen and that the promotion tab switches pages. The last test shows that a show user gets a
 * home without the home and promotion tabs and opens on its own store. Goods are multiplied with
 * copyGoods before login so paging has more than one page.
 */
package com.selnotro.b2b.browse

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selnotro.b2b.AppTestBase
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.fragment.HomeBoothStoreFm
import com.selnotro.b2b.fragment.HomeGeneralizeFm
import com.selnotro.b2b.fragment.HomeHomeFm
import com.selnotro.b2b.ui.CitiesListUI
import com.selnotro.b2b.ui.HomeUI
import com.selnotro.b2b.ui.QrCodeUI
import com.selnotro.b2b.ui.SearchMatchingUI
import com.selnotro.b2b.ui.ShopCarUI
import com.shihang.pulltorefresh.PullRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home tab, the city, the tabs and the title-bar entries. */
class HomeTest : AppTestBase() {
    @Test
    fun homeShowsBannerHeaderAdsAndPagesRecommendedGoods() {
        // Eight copies of G1001 give the located city's store more recommended goods than one page
        // holds.
        server.copyGoods("G1001", 8)
        val fm = login().fm<HomeHomeFm>()
        val pull = fm.findViewById<PullRecyclerView>(R.id.pullView)!!
        // The first page holds 10 goods.
        await("recommended goods") { pull.count == 10 }
        // The banner needs at least two items.
        assertTrue(fm.findViewById<RecyclerView>(R.id.cbLoopViewPager)!!.adapter!!.itemCount >= 2)
        assertEquals("今日特卖", fm.findViewById<TextView>(R.id.tvSaleTitle1)!!.text.toString())
        assertEquals("睡衣三件成团", fm.findViewById<TextView>(R.id.tvGroupBuyDesc2)!!.text.toString())
        pull.scrollToEnd()
        // the located city's (深圳市) stores: S1's 3 recommended goods and the 8 copies
        await("page 2") { pull.count == 11 }
        // Pull-to-refresh reloads from the first page, so the count drops back to 10.
        pull.pullRefreshing(true)
        await("refresh") { pull.count == 10 }
    }

    @Test
    fun locatedCityIsAppliedAndAChosenCityReloadsHome() {
        val home = login()
        val fm = home.fm<HomeHomeFm>()
        val address = fm.findViewById<TextView>(R.id.tvAddress)!!
        // The city set by location is shown in the title bar and stored with its area id.
        await("located city") { address.text.toString() == "深圳市" }
        val pull = fm.findViewById<PullRecyclerView>(R.id.pullView)!!
        await("home loaded") { !pull.isRefreshing && pull.count > 0 }
        assertEquals("440300", MyApplication.city!!.areaId)
        address.performClick()
        val cities = awaitNext(home, CitiesListUI::class.java)
        await("located city in the list") { cities.findViewById<TextView>(R.id.tvLocation)?.text?.toString() == "深圳市" }
        // Typing in the search field narrows the list down to one matching city, shown in a
        // separate filter list.
        cities.type(R.id.etSearch, "杭")
        val filter = cities.findViewById<RecyclerView>(R.id.filterRecycler)
        await("filtered cities") { filter.adapter!!.itemCount == 1 }
        filter.clickRow(0)
        // Choosing a city finishes the list and updates both the title bar and the stored city.
        assertTrue(cities.isFinishing)
        assertEquals("杭州市", address.text.toString())
        assertEquals("330100", MyApplication.city!!.areaId)
        // the recommended goods of the chosen city's store (S2)
        await("home reloaded") { pull.count == 2 }
    }

    @Test
    fun tabsSwitchPagesAndTitleBarOpensItsScreens() {
        val home = login()
        val fm = home.fm<HomeHomeFm>()
        // Each title-bar view must handle the click and start the paired activity; the loop checks
        // them in order.
        for ((id, ui) in listOf(R.id.btnSearch to SearchMatchingUI::class.java, R.id.ivShopCar to ShopCarUI::class.java,
                R.id.ivQrCode to QrCodeUI::class.java, R.id.tvAddress to CitiesListUI::class.java)) {
            assertTrue(fm.findViewById<View>(id)!!.performClick())
            assertEquals(ui.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        home.click(R.id.tabGeneralize)
        // The promotion tab is page 3 of the home view pager.
        assertEquals(3, home.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        val promo = home.fm<HomeGeneralizeFm>().findViewById<PullRecyclerView>(R.id.pullView)!!
        await("promoted stores") { promo.count == 3 }
    }

    @Test
    fun showUserOpensOnItsStorePageWithoutHomeOrPromotionTabs() {
        // The home opened by login is finished. The user type is then set to Show before a fresh
        // home is started, so the tabs are built for that type.
        login(SHOW, "show123").finish()
        MyApplication.currentPersonalType = PersonalType.Show
        val home = start(HomeUI::class.java)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabHome).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabGeneralize).visibility)
        assertTrue(home.findViewById<View>(R.id.tabStore).isSelected)
        val store = home.fm<HomeBoothStoreFm>().findViewById<TextView>(R.id.tvStoreName)!!
        await("own store loaded") { store.text.toString() == "广州电子展展务中心" }
    }
}
