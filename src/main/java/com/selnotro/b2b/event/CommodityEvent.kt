/*
 * Event pairing commodity details with store details; CommodityBaseFm receives it through
 * EventBus.
 */
package com.selnotro.b2b.event

import com.selnotro.b2b.bean.CommodityDetailsBean
import com.selnotro.b2b.bean.StoreDetailsBean

class CommodityEvent(
        val data: CommodityDetailsBean.Data,
        val store: StoreDetailsBean.StoreDetails
) {
}
