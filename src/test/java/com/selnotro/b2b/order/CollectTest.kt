/*
 * Seeds collections straight into the server, then checks the collected-products and
 * collected-stores lists. A row shows, a tap opens the details screen with the item's id, and a
 * long press with confirmation deletes it on the server.
 */
package com.selnotro.b2b.order

import backend.now
import backend.obj
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.CollectCommodityListUI
import com.selnotro.b2b.ui.CollectStoreListUI
import com.selnotro.b2b.ui.CommodityDetailsUI
import com.selnotro.b2b.ui.StoreDetailsUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Collected products and stores: listed, opened, deleted by long press. */
class CollectTest : OrderTestBase() {
    private fun collect(type: String, vararg ids: String) = synchronized(server.mall) {
        // Each collection gets a fresh CL id. Type "1" marks products, type "2" marks stores, and
        // headerId is the collected product or store.
        ids.forEach { server.mall.collections.add(obj("id" to server.mall.nextId("CL"), "memberId" to "M1", "type" to type, "headerId" to it, "createDate" to now())) }
    }

    /**
     * M1's collections of the given type, read under the server's lock.
     */
    private fun collected(type: String) = synchronized(server.mall) { server.mall.collections.filter { it.s("memberId") == "M1" && it.s("type") == type } }

    @Test
    fun collectedProductsAndStoresOpenAndAreDeleted() {
        login()
        collect("1", "G1001", "G1004")
        collect("2", "S2")
        val goods = start(CollectCommodityListUI::class.java)
        await("the products") { goods.pullCount() == 2 }
        // Row 0 is G1004, the later of the two products collected.
        assertEquals("真丝围巾 杭州丝绸", goods.pull().row(0).text(R.id.tvTitle))
        goods.pull().row(0).performClick()
        val product = shadowOf(goods).nextStartedActivity
        // The details screen receives the collected id in its ID extra.
        assertEquals(CommodityDetailsUI::class.java.name to "G1004", product.component!!.className to product.getStringExtra("ID"))
        // A long press asks to delete, and after confirming only G1001 remains on the server.
        goods.pull().row(0).performLongClick()
        confirm()
        await("the product's delete") { goods.pullCount() == 1 }
        assertEquals(listOf("G1001"), collected("1").map { it.s("headerId") })

        val stores = start(CollectStoreListUI::class.java)
        await("the stores") { stores.pullCount() == 1 }
        assertEquals("江南丝绸坊", stores.pull().row(0).text(R.id.tvName))
        stores.pull().row(0).performClick()
        val store = shadowOf(stores).nextStartedActivity
        assertEquals(StoreDetailsUI::class.java.name to "S2", store.component!!.className to store.getStringExtra("ID"))
        stores.pull().row(0).performLongClick()
        confirm()
        // Deleting the only store leaves the list empty and no store collections for M1.
        await("the store's delete") { stores.pullCount() == 0 }
        assertEquals(0, collected("2").size)
    }
}
