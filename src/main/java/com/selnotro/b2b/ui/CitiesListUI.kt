/*
 * Lets the user pick a city from a server-provided list, with a header that offers the device's
 * located city and a fixed entry. onCreate starts location and the network load together, and each
 * of their callbacks calls matchingCity, so whichever finishes last links the located city name to
 * a loaded City. While the search box has text, a filtered list replaces the indexed one. Either
 * header button reports a change to MyApplication only when the areaId differs, then closes the
 * screen.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.base.library.adapter.RecyclerHolder
import com.base.library.showErrorToast
import com.base.library.config.baidu.LocationManager
import com.base.library.ui.FullUI
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.google.gson.JsonObject
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.CityAdapter
import com.selnotro.b2b.adapter.CitySearchAdapter
import com.selnotro.b2b.bean.City
import com.selnotro.b2b.bean.CityBean

import kotlinx.android.synthetic.main.ui_mall_city_choose.*

import me.yokeyword.indexablerv.IndexableHeaderAdapter

class CitiesListUI : FullUI() {

    /**
     * The header's single entity is a list holding one fixed City with an empty areaId, and its
     * index label is "↑".
     */
    private val headerAdapter = object : IndexableHeaderAdapter<MutableList<City>>("↑", null, mutableListOf(mutableListOf(City("全国","")))) {

        override fun getItemViewType(): Int {
            return 0
        }

        override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: MutableList<City>) {
            val recyclerHolder = holder as RecyclerHolder
            // Shows the placeholder string until matchingCity assigns city.
            recyclerHolder.setText(R.id.tvLocation, city?.areaName ?: getString(R.string.fm_mall_title_location))
            recyclerHolder.setOnClickListener(R.id.btnLocationCity, View.OnClickListener {
                // Until a located name has matched a loaded city, this button does nothing.
                if (city == null) {
                    return@OnClickListener
                }
                if (MyApplication.city?.areaId != city!!.areaId) {
                    MyApplication.instance().cityChange(city!!)
                }
                finish()
            })
            recyclerHolder.setOnClickListener(R.id.btnCountry, View.OnClickListener {
                // entity[0] is the fixed City passed to the header constructor.
                if (MyApplication.city?.areaId != entity[0].areaId) {
                    MyApplication.instance().cityChange(entity[0])
                }
                finish()
            })
        }

        override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@CitiesListUI).inflate(R.layout.header_mall_ui_city_list, parent, false)
            return RecyclerHolder(view)
        }

    }
    private var locationCityName: String? = null
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            // Fixes without a city name are ignored and location keeps running, so updates stop
            // only after the first usable name.
            if (bdLocation.city.isNullOrEmpty()) return
            locationManager.stop()
            locationCityName = bdLocation.city
            matchingCity()
        }

    }
    /**
     * Needs both the loaded list and a located name, so it is a no-op when called before the other
     * has arrived. It compares areaName with exact string equality and keeps the first match. If
     * nothing matches, city stays null.
     */
    private fun matchingCity() {
        if (cityAdapter.beans != null && (locationCityName?.isNotEmpty() == true)) {
            cityAdapter.beans!!.forEach {
                if (it.areaName == locationCityName) {
                    city = it
                    headerAdapter.notifyDataSetChanged()
                    return
                }
            }
        }
    }

    private lateinit var locationManager: LocationManager
    private lateinit var cityAdapter: CityAdapter
    private lateinit var filterAdapter: CitySearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_city_choose)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        btnBack.setOnClickListener { onBackPressed() }
        citiesView.setOverlayStyle_MaterialDesign(R.color.c_f81231)
        citiesView.setLayoutManager(LinearLayoutManager(this))
        cityAdapter = CityAdapter(this)
        citiesView.setAdapter(cityAdapter)
        filterRecycler.setLayoutManager(LinearLayoutManager(this))
        filterAdapter = CitySearchAdapter(this)
        filterRecycler.setAdapter(filterAdapter)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Text made only of whitespace counts as empty and restores the full list. The
                // filter runs only for non-blank text.
                if (s.trim().length > 0) {
                    filterRecycler.visibility = View.VISIBLE
                    citiesView.visibility = View.GONE
                    filterAdapter.filter.filter(s.toString())
                } else {
                    filterRecycler.visibility = View.GONE
                    citiesView.visibility = View.VISIBLE
                }
            }
        })

        locationManager = LocationManager(this,locationListener)
        locationManager.start()
        loadData()
    }

    override fun onDestroy() {
        // Stops location updates so the listener is not called after the screen is gone.
        locationManager.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first clears the search, which hides the filter list through afterTextChanged. It
        // only leaves the screen when no search is shown.
        if (filterRecycler.visibility == View.VISIBLE) {
            etSearch.setText("")
        } else super.onBackPressed()
    }

    private var city: City? = null
    private fun loadData() {
        // loadData is called once, from onCreate.
        dialogJsonHttp(true, "https://api.cityshop.example/api/Common/GetCity", JsonObject(), { isSuccess, result ->
            val resultBean = JsonUtil.getBean(result, CityBean::class.java)
            // A response counts as valid only when the request succeeded, the JSON parsed,
            // httpCheck passed and data is present. Otherwise an error toast is shown and no
            // header is added.
            if (isSuccess && resultBean != null && resultBean.httpCheck() && resultBean.data != null) {
                // The raw response text is stored in preferences under "Cities".
                PreferenceUtils.setPrefString(this, "Cities", result)
                // The header is attached only once data has loaded, so it never shows above an
                // empty list.
                citiesView.addHeaderAdapter(headerAdapter)
                cityAdapter.setDatas(resultBean.data)
                filterAdapter.resetNotify(resultBean.data)
                // This covers the case where a location fix arrived before the list finished
                // loading.
                matchingCity()
            } else showErrorToast(result, resultBean)
        })
    }

}
