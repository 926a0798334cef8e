/*
 * A centered message dialog with cancel and confirm buttons, set up through chainable setters that
 * each return the dialog. Confirm runs the optional listener and then dismisses. Cancel only
 * dismisses. Touching outside never closes it. setNoCancelStyle turns it into a single-button
 * notice that ignores the back key.
 */
package com.base.library.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.R

class MessageDialog(context: Activity) : Dialog(context, R.style.dialogBase) {
    private val textView: TextView
    private val btnCancel: View
    private val btnConfirm: TextView
    private val btnLine: View
    private var listener: View.OnClickListener? = null
    private var isNoCancelStyle = false

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        textView = rootView.findViewById(R.id.tvMsg)
        btnLine = rootView.findViewById(R.id.btnLine)
        btnCancel = rootView.findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm = rootView.findViewById(R.id.btnConfirm)
        // The listener runs before dismiss, so it can still read the dialog's state. When no
        // listener is set, the button only dismisses.
        btnConfirm.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE) //这里加上可以不显示标题栏
        setCanceledOnTouchOutside(false)
        setContentView(rootView)
    }

    fun setMessage(message: String): MessageDialog {
        textView.text = message
        return this
    }

    /**
     * Back is swallowed only after setNoCancelStyle has been called. Nothing resets the flag, so
     * the style stays for the dialog's lifetime.
     */
    override fun onBackPressed() {
        if (isNoCancelStyle) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Hiding the cancel button and its divider leaves confirm alone in the bottom row. It is
     * stretched to full width and given the rounded-bottom background to fill that space.
     */
    fun setNoCancelStyle(btnText: String = "确定"): MessageDialog {
        isNoCancelStyle = true
        btnCancel.visibility = View.GONE
        btnLine.visibility = View.GONE
        setCanceledOnTouchOutside(false)
        btnConfirm.text = btnText
        btnConfirm.setBackgroundResource(R.drawable.btn_dialog_round5_bottom)
        val layoutParams = btnConfirm.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The params are reassigned rather than only mutated so the view requests a new layout
        // with the new width.
        btnConfirm.layoutParams = layoutParams
        return this
    }

    fun setConfirmClick(listener: View.OnClickListener?): MessageDialog {
        this.listener = listener
        return this
    }
}
