/*
 * Creates or edits a shipping address. An address passed in the "BEAN" extra prefills every field
 * and supplies its id; without one the form starts blank and sends an empty id. Province, city and
 * district are shared state, set either from that address or from the area picker, and save reads
 * them. The picker is built on the first tap once the area list has loaded, then reused. Save
 * checks the fields in screen order, posts them as JSON, and on success returns RESULT_OK and
 * closes.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.bigkoo.pickerview.view.OptionsPickerView
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.AddressBean
import com.selnotro.b2b.bean.AreaBean
import com.selnotro.b2b.factory.PickerFactory
import com.selnotro.b2b.http.HttpConfig

/**
 * 地址管理-保存地址管理信息
 */
class AddressEditUI : MallFullActionbarUI(), View.OnClickListener {
    /**
     * Null means a new address is being created; otherwise it holds the address being edited.
     */
    private var address: AddressBean.Address?=null
    /**
     * Stays null until the area list has loaded and the picker has been built.
     */
    private var areaPicker: OptionsPickerView<AreaBean.Area>? = null
    /**
     * Province, city and district are replaced together and must all be non-null before save will
     * submit.
     */
    private var province: AreaBean.Area? = null
    private var city: AreaBean.Area? = null
    private var area: AreaBean.Area? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_address_edit)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_address)
        titleHelper.showActionBarLine(true)

        findViewById<TextView>(R.id.btnSave).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnArea).setOnClickListener(this)
        findViewById<TextView>(R.id.checkDefault).setOnClickListener(this)

        // A missing extra gives null here, so the screen opens as an empty form.
        address = intent.getSerializableExtra("BEAN") as AddressBean.Address?
        if (address != null) {
            findViewById<EditText>(R.id.etRecipients).setText(address!!.consignee)
            findViewById<EditText>(R.id.etPhone).setText(address!!.mobile)
            province = AreaBean.Area(address!!.provinceId, address!!.province)
            city = AreaBean.Area(address!!.cityId, address!!.city)
            area = AreaBean.Area(address!!.districtId, address!!.district)
            // The three names are joined with no separator, e.g. "Guangdong" + "Shenzhen" +
            // "Nanshan".
            findViewById<TextView>(R.id.tvArea).text =  String.format(province!!.areaName + city!!.areaName + area!!.areaName)
            findViewById<EditText>(R.id.etPostcode).setText(address!!.zipCode)
            findViewById<EditText>(R.id.etAddress).setText(address!!.address)
            // The selected state of this view acts as the checkbox value and is read again in
            // save.
            findViewById<TextView>(R.id.checkDefault).isSelected = address!!.defaults
        }
    }


    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.checkDefault)) {
            // Toggling selection is the only way the default flag changes.
            v.isSelected = !v.isSelected
        } else if (v == findViewById<LinearLayout>(R.id.btnArea)) {
            if (areaPicker == null) {
                // The picker is assigned only inside the load callback, so a tap before that
                // callback runs starts another load.
                loadArea()
            } else {
                areaPicker!!.show()
            }
        } else if (v == findViewById<TextView>(R.id.btnSave)) {
            save()
        }
    }

    /**
     * 加载地址省市区列表
     */
    private fun loadArea() {
        MyApplication.getArea(this,{
            areaPicker = PickerFactory.getAreaPicker(
                this,
                it,
                object : PickerFactory.AreaSelect {
                    // Overwrites all three fields and the label at once, so a partial selection is
                    // never kept.
                    override fun choose(province: AreaBean.Area, city: AreaBean.Area, area: AreaBean.Area) {
                        this@AddressEditUI.province = province
                        this@AddressEditUI.city = city
                        this@AddressEditUI.area = area
                        findViewById<TextView>(R.id.tvArea).text = String.format(province.areaName + city.areaName + area.areaName)
                    }
                })
            areaPicker!!.show()
        })
    }

    /**
     * 保存地址信息
     */
    private fun save() {
        //检查收货人信息
        if (isEmpty(findViewById<EditText>(R.id.etRecipients))) {
            // Each failed check shows its toast and returns, so one tap reports only the first
            // missing field. The area check comes between phone and postcode.
            showToast(this, R.string.mall_ui_address_edit_recipients_null)
            return
        }
        //检查手机号码
        if (isEmpty(findViewById<EditText>(R.id.etPhone))) {
            // The phone number is only checked for being empty, not for its format.
            showToast(this,R.string.mall_phone_error)
            return
        }
        //检查省市区选择
        if (province == null || city == null || area == null) {
            showToast(this, R.string.mall_ui_address_edit_area_null)
            return
        }
        //检查邮编
        if (isEmpty(findViewById<EditText>(R.id.etPostcode))) {
            showToast(this, R.string.mall_ui_address_edit_postcode_null)
            return
        }
        //检查具体地址
        if (isEmpty(findViewById<EditText>(R.id.etAddress))) {
            showToast(this, R.string.mall_ui_address_edit_address_null)
            return
        }
        //创建json请求数据
        val data = HttpConfig.createJsonParams()
        // Sends an empty id for a new address and the existing id when editing.
        data.addProperty("id", address?.id ?: "")
        // The three area values cannot be null here because of the earlier area check.
        data.addProperty("provinceId", province!!.areaId)
        data.addProperty("cityId", city!!.areaId)
        data.addProperty("districtId", area!!.areaId)
        data.addProperty("address", findViewById<EditText>(R.id.etAddress).text.toString())
        data.addProperty("zipCode", findViewById<EditText>(R.id.etPostcode).text.toString())
        data.addProperty("consignee", findViewById<EditText>(R.id.etRecipients).text.toString())
        data.addProperty("mobile", findViewById<EditText>(R.id.etPhone).text.toString())
        // The boolean default state is sent as the integer 1 or 0.
        data.addProperty("defaults", if (findViewById<TextView>(R.id.checkDefault).isSelected) 1 else 0)
        //提交请求
        dialogJsonHttp(
            true, HttpConfig.addressEdit(data), data,
            callback = { isOk, result ->
                val baseBean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isOk && baseBean != null && baseBean.httpCheck()) {
                    showToast(this,baseBean.getMessage())
                    // RESULT_OK tells the launching screen that the address was saved.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showErrorToast(this,result,baseBean)
                }
            })
    }
}
