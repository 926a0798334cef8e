/*
 * Runs the company-profile screen: it fetches the profile, fills a form with it, lets the user
 * pick an area, main industry and business model, and then uploads the edits. The `params`
 * JsonObject is created once in onCreate and shared across the screen. The picker callbacks write
 * their choices into it as they happen, and saveData adds the text fields at the end before
 * sending the same object. The form stays hidden until loadData succeeds, and rightClick checks
 * that visibility, so saving only becomes possible after a profile has been bound.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.showErrorToast
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.AreaBean
import com.selnotro.b2b.bean.StringListBean
import com.selnotro.b2b.bean.UserDataBean
import com.selnotro.b2b.dialog.SingleSelectDialog
import com.selnotro.b2b.factory.PickerFactory
import com.selnotro.b2b.http.HttpConfig

/**
 *
 * 我的-企业资料
 *
 */
class MyDataUI : MallActionBarUI(), View.OnClickListener {

    /* 选择区域 */
    var areaPicker: OptionsPickerView<AreaBean.Area>? = null

    /* 主营行业 */
    var mainIndustryDialog: SingleSelectDialog? = null

    /* 上传json参数 */
    private lateinit var params: JsonObject

    /* 业务模式 */
    private var businessModelDialog: SingleSelectDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_my_data)

        params = HttpConfig.createJsonParams()
        // With Gson, adding a null value stores JSON null, so cityId is sent as null unless the
        // area picker later overwrites it.
        params.add("cityId", null)

        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true, R.string.mall_ui_my_data_title)
        getTitleHelper().showRightText(true, R.string.finish)
        getTitleHelper().showActionBarLine(true)

        val contentLayout: LinearLayout = findViewById(R.id.contentLayout)
        // Hidden so the user cannot edit or save an empty form; loadData makes it visible only
        // after a successful fetch.
        contentLayout.visibility = View.GONE

        val btnMainIndustry: LinearLayout = findViewById(R.id.btnMainIndustry)
        btnMainIndustry.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnBusinessModel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnArea).setOnClickListener(this)

        loadData()
    }

    override fun rightClick(v: View) {
        // Nothing is saved until the profile has loaded into the form.
        if (findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE) saveData()
    }

    override fun onClick(v: View) {
        // Identifies the tapped button by reference, comparing it with each view looked up by id.
        if (v === findViewById<View>(R.id.btnArea)) {
            // The picker is built lazily: the first tap loads the area list and shows the picker
            // from the callback, and later taps reuse the stored picker.
            if (areaPicker == null) {
                loadArea()
            } else {
                areaPicker!!.show()
            }
        } else if (v === findViewById<View>(R.id.btnMainIndustry)) {
            if (mainIndustryDialog == null) {
                getMainIndustry()
            } else {
                mainIndustryDialog!!.show()
            }
        } else if (v === findViewById<View>(R.id.btnBusinessModel)) {
            if (businessModelDialog == null) {
                // The server value is one-based, so choosing the third entry in the list (index 2)
                // stores managementModel = 3.
                businessModelDialog = SingleSelectDialog(this) { string, index ->
                    params.addProperty("managementModel", index + 1)

                    val tvBusinessModel: TextView = findViewById(R.id.tvBusinessModel)
                    tvBusinessModel.text = string
                }
                // The options come from a local string array, so this dialog, unlike the others,
                // needs no request.
                val data = resources.getStringArray(R.array.managementModel).toMutableList()
                businessModelDialog!!.setData(data)
                businessModelDialog!!.show()
            } else {
                businessModelDialog!!.show()
            }
        }
    }

    /**
     * 绑定数据
     *
     * @param data data
     */
    private fun onBindData(data: UserDataBean.UserData) {
        findViewById<EditText>(R.id.etCompanyName).setText(data.companyName)
        findViewById<EditText>(R.id.etLegalRepresentative).setText(data.legalPerson)
        findViewById<TextView>(R.id.tvPhone).text = data.account
        findViewById<EditText>(R.id.etPosition).setText(data.roleName)
        findViewById<TextView>(R.id.tvMainIndustry).text = data.mainGoodsCate
        findViewById<EditText>(R.id.etMainProduct).setText(data.purchaseProducts)
        findViewById<TextView>(R.id.tvBusinessModel).text = data.managementModelName
        // Null parts become empty strings, so province "A", a null city and district "C" display
        // as "AC".
        findViewById<TextView>(R.id.tvArea).text = String.format("${data.province ?: ""}${data.city ?: ""}${data.district ?: ""}")
        findViewById<EditText>(R.id.etAddress).setText(data.address)
        findViewById<EditText>(R.id.etCompanyIntro).setText(data.introduction)
        findViewById<EditText>(R.id.etCompanyInformation).setText(data.information)

        val etCompanyName: EditText = findViewById(R.id.etCompanyName)
        // Puts the cursor at the end of the company name so typing appends to the loaded text.
        etCompanyName.setSelection(etCompanyName.length())
    }

    /**
     * 加载公司资料
     */
    private fun loadData() {
        // This local object shadows the `params` field; the fetch sends an empty body and leaves
        // the upload parameters untouched.
        val params = JsonObject()
        dialogJsonHttp(true, HttpConfig.myData(params), params, { successful: Boolean, result: String ->
            val bean: UserDataBean? = JsonUtil.getBean(result, UserDataBean::class.java)
            // All four checks must pass before the form is shown. On any failure the error toast
            // appears and the form stays hidden, which keeps rightClick from saving.
            if (successful && bean != null && bean.httpCheck() && bean.data != null) {
                val contentLayout: LinearLayout = findViewById(R.id.contentLayout)
                contentLayout.visibility = View.VISIBLE
                onBindData(bean.data!!)
            } else {
                showErrorToast(result, bean)
            }
        })
    }

    private fun loadArea() {
        MyApplication.getArea(this) { list ->
            areaPicker = PickerFactory.getAreaPicker(
                this, list,
                object : PickerFactory.AreaSelect {
                    override fun choose(province: AreaBean.Area, city: AreaBean.Area, area: AreaBean.Area) {
                        // Only ids are stored, while the label shows names. These three keys
                        // replace the null cityId put in by onCreate.
                        params.addProperty("provinceId", province.areaId)
                        params.addProperty("cityId", city.areaId)
                        params.addProperty("districtId", area.areaId)

                        findViewById<TextView>(R.id.tvArea).text = String.format("${province.areaName}${city.areaName}${area.areaName}")
                    }
                })
            // Shown here because loading is asynchronous; onClick only shows the picker directly
            // once it exists.
            areaPicker!!.show()
        }
    }

    /**
     * 获取主营行业
     */
    private fun getMainIndustry() {
        val json = JsonObject()
        dialogJsonHttp(true, "https://api.mall.example/api/Common/GetMainIndustryList", json, { successful: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, StringListBean::class.java)
            // The dialog is assigned only on success, so after a failed fetch the field stays null
            // and the next tap requests the list again.
            if (successful && bean != null && bean.httpCheck()) {
                mainIndustryDialog = SingleSelectDialog(this) { string, index ->
                    params.addProperty("mainGoodsCate", string)

                    val tvMainIndustry: TextView = findViewById(R.id.tvMainIndustry)
                    tvMainIndustry.text = string
                }
                mainIndustryDialog!!.setData(bean.data)
                mainIndustryDialog!!.show()
            } else {
                showErrorToast(result, bean)
            }
        })

    }

    /**
     * Adds the text fields to the shared params so picker choices made earlier go in the same
     * upload. The phone number is read-only and is never added. mainGoodsCate is sent only if the
     * industry dialog was used.
     */
    private fun saveData() {
        val etCompanyName: EditText = findViewById(R.id.etCompanyName)
        // addProperty replaces any existing key, so pressing save again after a failure sends the
        // current text rather than duplicates.
        params.addProperty("companyName", etCompanyName.text.toString())

        val etLegalRepresentative: EditText = findViewById(R.id.etLegalRepresentative)
        params.addProperty("legalPerson", etLegalRepresentative.text.toString())

        val etPosition: EditText = findViewById(R.id.etPosition)
        params.addProperty("roleName", etPosition.text.toString())

        val etMainProduct: EditText = findViewById(R.id.etMainProduct)
        params.addProperty("purchaseProducts", etMainProduct.text.toString())

        val etAddress: EditText = findViewById(R.id.etAddress)
        params.addProperty("address", etAddress.text.toString())

        val etCompanyIntro: EditText = findViewById(R.id.etCompanyIntro)
        params.addProperty("introduction", etCompanyIntro.text.toString())

        val etCompanyInformation: EditText = findViewById(R.id.etCompanyInformation)
        params.addProperty("information", etCompanyInformation.text.toString())

        // The same params object both builds the URL and is sent as the request body.
        val url = HttpConfig.saveData(params)
        dialogJsonHttp(true, url, params, { successful: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            // On success the server message is shown and the screen closes. On failure the screen
            // stays open with params intact so the user can retry.
            if (successful && bean != null && bean.httpCheck()) {
                showToast(bean.getMessage())
                finish()
            } else {
                showErrorToast(result, bean)
            }
        })
    }
}
