// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served here): a
// Dialog with up to three linked NumberPicker columns (each level's list depends on the choices to its
// left), a cancel and a confirm button; confirm reports the chosen indexes. Only the members the app
// calls. Items show their toString().
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) {

    private val context = builder.context
    private val pickers = Array(3) { NumberPicker(context) }
    private var options1: List<T> = emptyList()
    private var options2: List<List<T>>? = null
    private var options3: List<List<List<T>>>? = null

    /** The bar and the columns; its parent is the dialog's FrameLayout. */
    val dialogContainerLayout: ViewGroup = LinearLayout(context)

    private val pickerDialog = Dialog(context)

    /**
     * Never null in this stub, whatever dialogMode was set to, unlike Android-PickerView, where
     * the dialog is created only when the builder chose dialog mode.
     */
    val dialog: Dialog?
        get() = pickerDialog

    init {
        val container = dialogContainerLayout as LinearLayout
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(Color.WHITE)

        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        val cancel = button("取消", builder.cancelColor)
        val submit = button("确定", builder.submitColor)
        cancel.setOnClickListener { dismiss() }
        submit.setOnClickListener {
            builder.listener.onOptionsSelect(pickers[0].value, pickers[1].value, pickers[2].value, it)
            dismiss()
        }
        bar.addView(cancel)
        bar.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(submit)
        container.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val columns = LinearLayout(context)
        columns.orientation = LinearLayout.HORIZONTAL
        pickers.forEachIndexed { i, picker ->
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = false
            // In this stub the offset moves the whole column, whereas Android-PickerView's wheel
            // shifts only the text it draws inside the column.
            picker.translationX = builder.textXOffsets[i].toFloat()
            columns.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        pickers[0].setOnValueChangedListener { _, _, _ -> fill(1) }
        pickers[1].setOnValueChangedListener { _, _, _ -> fill(2) }
        container.addView(columns, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val root = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pickerDialog.setContentView(root)
    }

    /** Levels 2 and 3 are optional; options2[i] lists level 2 under options1[i], options3[i][j] level 3 under that. */
    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>? = null, options3Items: List<List<List<T>>>? = null) {
        options1 = options1Items
        options2 = options2Items
        options3 = options3Items
        fill(0)
    }

    fun show() {
        pickerDialog.show()
        pickerDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun dismiss() {
        pickerDialog.dismiss()
    }

    /** Fills column [level] from the choices to its left, then the columns to its right. */
    private fun fill(level: Int) {
        for (l in level..2) {
            val items: List<T>? = when (l) {
                0 -> options1
                1 -> options2?.getOrNull(pickers[0].value)
                else -> options3?.getOrNull(pickers[0].value)?.getOrNull(pickers[1].value)
            }
            val absent = (l == 1 && options2 == null) || (l == 2 && options3 == null)
            pickers[l].visibility = if (absent) View.GONE else View.VISIBLE
            setItems(pickers[l], items ?: emptyList())
        }
    }

    private fun setItems(picker: NumberPicker, items: List<T>) {
        val names = if (items.isEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = names.size - 1
        picker.displayedValues = names
        picker.value = 0
        picker.isEnabled = items.isNotEmpty()
    }

    private fun button(text: String, color: Int): TextView {
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.resources.displayMetrics).toInt()
        return TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(pad, pad, pad, pad)
        }
    }
}
