/*
 * Builds a three-level province, city and area picker dialog from a tree of AreaBean.Area nodes.
 * getAreaPicker flattens the tree into the index-aligned lists that the picker library expects. It
 * then builds an OptionsPickerView that reports the chosen triple through AreaSelect. It restyles
 * the dialog to sit full width at the bottom and loads the data before returning the picker.
 */
package com.selnotro.b2b.factory

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.AreaBean

/**
 * 获取各种地址选择
 */
class PickerFactory {
    companion object {

        fun getAreaPicker(
                context: Context,
                provinceOption: List<AreaBean.Area>,
                choose: PickerFactory.AreaSelect
        ): OptionsPickerView<AreaBean.Area> {

            // cityOption[i] holds the cities of province i, and areaOption[i][j] holds the areas
            // of city j in province i, so the wheel indices address them directly.
            val cityOption: MutableList<List<AreaBean.Area>> = ArrayList()
            val areaOption: MutableList<List<List<AreaBean.Area>>> = ArrayList()

            for (province in provinceOption) {
                // Every province and every city needs non-null children, or the !! throws while
                // the lists are built; an empty list is accepted.
                cityOption.add(province.children!!)
                val cityAreas = ArrayList<List<AreaBean.Area>>()

                for (city in province.children!!) {
                    cityAreas.add(city.children!!)
                }
                areaOption.add(cityAreas)
            }

            // The listener maps the wheel indices back through the same lists, e.g. indices (2, 0,
            // 3) give provinceOption[2], its first city and that city's fourth area.
            val pickerView = OptionsPickerBuilder(context,
                    OnOptionsSelectListener { optionsOne, optionsTwo, optionsThree, _ ->
                        choose.choose(provinceOption[optionsOne], cityOption[optionsOne][optionsTwo], areaOption[optionsOne][optionsTwo][optionsThree])
                    })
                    .isDialog(true)
                    .setLineSpacingMultiplier(2f)
                    .setTextXOffset(20, 0, -20)
                    .setCancelColor(ContextCompat.getColor(context, R.color.c_252525))
                    .setSubmitColor(ContextCompat.getColor(context, R.color.c_252525))
                    .build<AreaBean.Area>()


            // Runs only when the picker has a dialog, which isDialog(true) above requests; the
            // window gets a bottom gravity and the AnimBottom animation.
            pickerView.dialog?.run {
                val dialogWindow = window
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.AnimBottom)//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                }

                // The container spans the full width with no side margins and is anchored to the
                // bottom.
                val params =
                        FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.BOTTOM)
                params.leftMargin = 0
                params.rightMargin = 0
                pickerView.dialogContainerLayout.run {
                    layoutParams = params
                }
            }

            // The data is loaded after styling; the three lists must stay index-aligned because
            // the listener indexes them together.
            pickerView.setPicker(provinceOption, cityOption, areaOption)

            return pickerView
        }
    }


    /**
     * Callback that receives the selected province, city and area together.
     */
    interface AreaSelect {
        fun choose(
                province: AreaBean.Area,
                city: AreaBean.Area,
                area: AreaBean.Area
        )
    }
}
