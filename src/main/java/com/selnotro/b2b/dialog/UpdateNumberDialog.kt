/*
 * Shows a dialog for typing a new quantity for a cart item. setCommodity must be called before the
 * user confirms, because it stores the item that is passed to the callback and fills the field
 * with the item's current quantity. Confirm checks the input, passes the number and the item to
 * update, and closes the dialog. Cancel just closes it, and touches outside are ignored.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.base.library.setLastLength
import com.base.library.showToast
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ShopCarBean

class UpdateNumberDialog(context: Activity, val update: (Int, ShopCarBean.CarCommodity) -> Unit) : Dialog(context, R.style.dialogBase) {

    private val etNum: EditText

    private var commodity: ShopCarBean.CarCommodity? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mall_edit_number, null)
        etNum = contentView.findViewById(R.id.etNumber)
        contentView.findViewById<TextView>(R.id.btnCancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        contentView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                val s = etNum.text.toString()
                // Like the minus button, the quantity never goes below 1.
                if (s.isEmpty() || s.toInt() < 1) {
                    context.showToast(R.string.mall_dialog_update_number_empty)
                } else {
                    // For example, an input of "0" or an empty field shows the toast and keeps the
                    // dialog open, while "3" calls update(3, item).
                    update.invoke(s.toInt(), commodity!!)
                    dismiss()
                }
            }
        })
        // Called before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(contentView)
    }

    fun setCommodity(commodity: ShopCarBean.CarCommodity) {
        this.commodity = commodity
        etNum.setText(commodity.quantity.toString())
        etNum.setLastLength()
    }
}
