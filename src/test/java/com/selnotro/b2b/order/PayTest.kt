/*
 * Tests the pay mode screen with payment channels that never complete. WeChat's answer is fed in
 * through its entry activity with an error code, and Alipay answers unpaid on its own. Each test
 * checks that the pay screen stays open, and where shown, the failure toast and the unchanged
 * order or payment status. PayManager's shared paymentId is what the tests poll to know the pay
 * info request finished, so it is cleared before each test.
 */
package com.selnotro.b2b.order

import android.content.Intent
import backend.s
import com.pay.PayManager
import com.selnotro.b2b.R
import com.selnotro.b2b.ui.PayModeUI
import com.selnotro.b2b.ui.UpgradeEmailUI
import com.selnotro.b2b.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Pay an order or a mail order; WeChat and Alipay can't pay here and answer unpaid. */
class PayTest : OrderTestBase() {
    @Before
    fun forgetLastPayment() {
        // Without this reset, a paymentId left over from an earlier test could satisfy the await
        // at once.
        PayManager.getInstance().paymentId = null
    }

    private fun open(paymentId: String?) = start(PayModeUI::class.java,
        Intent(app, PayModeUI::class.java).putExtra("ID", paymentId).putExtra("TYPE", PayModeUI.OrderFrom.Commodity))

    /** WeChat answers the app through its pay entry activity. */
    private fun weChatAnswers(code: Int) = start(WXPayEntryActivity::class.java).also { it.onResp(PayResp().apply { errCode = code }) }

    @Test
    fun weChatAnswersUnpaidAndThePaymentScreenShowsTheFailure() {
        login()
        val pay = order("I2001" to 1)
        val ui = open(pay.s("paymentId"))
        // Paying before a channel is chosen is refused with the empty-mode toast.
        ui.click(R.id.btnPay)
        assertEquals(ui.getString(R.string.mall_ui_pay_mode_empty), ShadowToast.getTextOfLatestToast())
        ui.click(R.id.btnWeChat)
        ui.click(R.id.btnPay)
        await("the pay info") { PayManager.getInstance().paymentId == pay.s("paymentId") }
        // ERR_COMM makes the entry activity show pay_error and finish, while the pay screen stays
        // open.
        val entry = weChatAnswers(BaseResp.ErrCode.ERR_COMM)
        assertEquals(ui.getString(com.base.library.R.string.pay_error), ShadowToast.getTextOfLatestToast())
        assertEquals(true, entry.isFinishing)
        assertFalse(ui.isFinishing)
        // The order keeps status "10", the value it had when it was created unpaid.
        assertEquals("10", orderOf(pay).s("status"))
    }

    @Test
    fun mailOrderAsksTheMailPayInfo() {
        login()
        val upgrade = start(UpgradeEmailUI::class.java)
        upgrade.click(R.id.btnGroup)
        // btnGroup on the upgrade screen leads to PayModeUI with the Email origin and a payment id
        // of its own.
        val ui = awaitNext(upgrade, PayModeUI::class.java)
        assertEquals(PayModeUI.OrderFrom.Email, ui.intent.getSerializableExtra("TYPE"))
        ui.click(R.id.btnWeChat)
        ui.click(R.id.btnPay)
        await("the mail pay info") { PayManager.getInstance().paymentId == ui.intent.getStringExtra("ID") }
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertFalse(ui.isFinishing)
        // A user cancel leaves the mail payment's status at "0".
        assertEquals("0", server.mall.payments[ui.intent.getStringExtra("ID")]!!.s("status"))
    }

    @Test
    fun alipayAnswersUnpaid() {
        login()
        val pay = order("I4001" to 1)
        val ui = open(pay.s("paymentId"))
        ui.click(R.id.btnAliPay)
        ui.click(R.id.btnPay)
        // Alipay needs no answer from the test; the await ends when its failure toast appears.
        await("Alipay's answer") { ShadowToast.getTextOfLatestToast() == ui.getString(com.base.library.R.string.pay_error) }
        assertFalse(ui.isFinishing)
    }
}
