/*
 * Hosts two pages in a vertical pager: a commodity page for the id given through setId, and a
 * details page that shows HTML. Sliding between them stays off until a CommodityEvent arrives over
 * EventBus, and that event also hands the HTML to the details page. setId must run before
 * initViews because the lateinit id is read there. The EventBus registration made in initViews is
 * undone in onDestroyView.
 */
package com.selnotro.b2b.fragment

import android.support.v4.view.ViewPager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.selnotro.b2b.R
import com.selnotro.b2b.event.CommodityEvent
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.view.VerticalViewPager
import kotlinx.android.synthetic.main.fm_mall_commodity_commodity_base.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommodityBaseFm : BaseFm() {
    override fun getLayout() = layout

    private val layout = R.layout.fm_mall_commodity_commodity_base
    private lateinit var id: String
    private val fms: MutableList<BaseFm> = ArrayList()

    fun setId(id: String): CommodityBaseFm {
        this.id = id
        return this
    }

    override fun initViews() {
        // 设置不可滑动
        verticalViewPage.setEnableSlide(false)

        // Order matters, because commodityEvent casts fms[1] to CommodityDetailsFm. A recreated
        // view starts the pages afresh.
        fms.clear()
        fms.add(CommodityFm().setId(id))

        fms.add(CommodityDetailsFm())

        verticalViewPage.adapter = SupportFragmentAdapter(childFragmentManager, fms)

        verticalViewPage.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Page 0 lets the host CommodityDetailsUI slide and any other page stops it; the cast
            // throws if the context is not a CommodityDetailsUI. The page then gets onSelect,
            // which lets CommodityDetailsFm load its HTML late.
            override fun onPageSelected(position: Int) {
                (context as CommodityDetailsUI).setEnableSlide(position == 0)
                fms[position].onSelect(position)
            }

        })

        EventBus.getDefault().register(this)
    }

    @Subscribe()
    fun commodityEvent(event: CommodityEvent) {
        // 设置可以滑动了
        verticalViewPage.setEnableSlide(true)

        // setHtmlContent only stores the HTML, so if that page has already run initViews, the
        // content is not shown until its onSelect runs.
        val fm = fms[1] as CommodityDetailsFm
        val data = event.data

        fm.setHtmlContent(data.goodsModel?.appContents)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
