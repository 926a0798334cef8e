// Stand-in for Android-PickerView's OptionsPickerBuilder (com.bigkoo.pickerview, not served here):
// collects the settings the app makes and builds an OptionsPickerView. Only the members the app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.graphics.Color
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {

    var dialogMode = false
        private set
    /** Kept for the caller's sake; the stand-in's NumberPicker wheels have a fixed row height. */
    var lineSpacingMultiplier = 1.6f
        private set
    val textXOffsets = IntArray(3)
    var cancelColor = Color.DKGRAY
        private set
    var submitColor = Color.DKGRAY
        private set

    /** The stand-in always shows the picker in a Dialog; this only records the choice. */
    fun isDialog(isDialog: Boolean): OptionsPickerBuilder {
        dialogMode = isDialog
        return this
    }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float): OptionsPickerBuilder {
        this.lineSpacingMultiplier = lineSpacingMultiplier
        return this
    }

    /** Horizontal shift, in pixels, of each of the three columns. */
    fun setTextXOffset(xOffsetOne: Int, xOffsetTwo: Int, xOffsetThree: Int): OptionsPickerBuilder {
        textXOffsets[0] = xOffsetOne
        textXOffsets[1] = xOffsetTwo
        textXOffsets[2] = xOffsetThree
        return this
    }

    fun setCancelColor(cancelColor: Int): OptionsPickerBuilder {
        this.cancelColor = cancelColor
        return this
    }

    fun setSubmitColor(submitColor: Int): OptionsPickerBuilder {
        this.submitColor = submitColor
        return this
    }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(this)
}
