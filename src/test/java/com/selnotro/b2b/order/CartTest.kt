/*
 * Exercises the cart screen: selection by item, by store and by select-all with the running total,
 * quantity by buttons and by dialog, swipe delete, taking a store coupon, and check-out. Cart
 * lines are read back from the member's cart on the server under its lock and compared with the
 * rows.
 */
package com.selnotro.b2b.order

import android.widget.EditText
import android.widget.TextView
import backend.arr
import backend.objs
import backend.s
import com.selnotro.b2b.R
import com.selnotro.b2b.dialog.DiscountCouponDialog
import com.selnotro.b2b.ui.OrderConfirmUI
import com.selnotro.b2b.ui.ShopCarUI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The cart by store, selection and total, quantity, delete, store coupon, check out. */
class CartTest : OrderTestBase() {
    /**
     * The member's cart lines on the server, read under its lock.
     */
    private fun cartLines() = synchronized(server.mall) { me.arr("cart").map { it.asJsonObject } }

    @Test
    fun cartSelectsByItemStoreAndAllThenChecksOutTheSelection() {
        login()
        cart("I2001" to 2, "I4001" to 1)
        val ui = start(ShopCarUI::class.java)
        val list = ui.pull()
        // Two stores with one item each give four rows.
        await("the cart") { ui.pullCount() == 4 }
        assertEquals("华南电子批发商行", list.row(0).text(R.id.tvStoreName))
        // Nothing is selected at first, so the total is zero.
        assertEquals("¥0.0", ui.text(R.id.tvTotalPrice))
        // With nothing selected, paying is refused with a toast.
        ui.click(R.id.btnGoPay)
        assertEquals(ui.getString(R.string.mall_ui_shop_car_select_empty), ShadowToast.getTextOfLatestToast())
        list.row(1).click(R.id.ivStoreCheck)
        // Selecting the first item line gives 138.00, which is 69.00 for each of its two units.
        assertEquals("¥138.00", ui.text(R.id.tvTotalPrice))
        list.row(2).click(R.id.btnAllSelect)
        // Adding the second store's line brings the total to 237.00, so that line costs 99.00.
        assertEquals("¥237.00", ui.text(R.id.tvTotalPrice))
        // With everything selected, the bottom select-all clears every selection.
        ui.click(R.id.btnAllSelect)
        assertEquals("¥0.0", ui.text(R.id.tvTotalPrice))
        // Selects only the first store, so the order holds I2001 and I4001 stays in the cart.
        list.row(0).click(R.id.btnAllSelect)
        ui.click(R.id.btnGoPay)
        val confirm = awaitNext(ui, OrderConfirmUI::class.java)
        val pay = server.mall.payments[confirm.intent.getStringExtra("ID")]!!
        assertEquals(listOf("I2001"), orderOf(pay).objs("goods").map { it.s("itemsId") })
        assertEquals(listOf("I4001"), cartLines().map { it.s("itemsId") })
    }

    @Test
    fun quantityChangesByButtonsAndDialogButNotToZero() {
        login()
        cart("I2001" to 2)
        val ui = start(ShopCarUI::class.java)
        val list = ui.pull()
        await("the cart") { ui.pullCount() == 2 }
        list.row(1).click(R.id.btnAdd)
        // Waits until both the server's quantity and the row show 3.
        await("the new quantity") { cartLines()[0].s("quantity") == "3" && list.row(1).text(R.id.etNum) == "3" }
        list.row(1).click(R.id.etNum)
        // A quantity of 0 is refused with a toast while the dialog stays open, so the same dialog
        // then takes 25.
        dialog.findViewById<EditText>(R.id.etNumber).setText("0")
        dialog.findViewById<TextView>(R.id.btnConfirm).performClick()
        assertEquals(ui.getString(R.string.mall_dialog_update_number_empty), ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etNumber).setText("25")
        dialog.findViewById<TextView>(R.id.btnConfirm).performClick()
        await("the dialog's quantity") { cartLines()[0].s("quantity") == "25" && list.row(1).text(R.id.etNum) == "25" }
        list.row(1).click(R.id.ivStoreCheck)
        // 1550.00 is 25 × 62.00, a lower unit price than the 69.00 seen at quantity 2.
        assertEquals("¥1550.00", ui.text(R.id.tvTotalPrice))
    }

    @Test
    fun swipeDeletesAnItemAndTheStoreCouponIsTakenOnce() {
        login()
        cart("I2001" to 2, "I1001" to 60)
        val ui = start(ShopCarUI::class.java)
        val list = ui.pull()
        await("the cart") { ui.pullCount() == 3 }
        // Deleting the I1001 line leaves one cart line and two rows.
        list.swipeDelete(1)
        await("the delete") { cartLines().size == 1 && ui.pullCount() == 2 }
        list.row(0).click(R.id.btnCouPon)
        await("the coupons") { dialog is DiscountCouponDialog && dialog.isShowing }
        val coupons = dialog.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        coupons.row(1).performClick()
        await("the coupon") { ShadowToast.getTextOfLatestToast() == "领取成功" }
        list.row(0).click(R.id.btnCouPon)
        await("the coupons again") { dialog is DiscountCouponDialog && dialog.isShowing }
        // Reopened, the taken coupon's button shows the already-taken text, and a second take is
        // refused.
        assertEquals(ui.getString(R.string.mall_dialog_discount_coupon_have), coupons.row(1).text(R.id.btnTakeNow))
        coupons.row(1).performClick()
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "您已领取过该优惠券" }
    }
}
