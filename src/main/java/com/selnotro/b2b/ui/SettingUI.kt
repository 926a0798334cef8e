/*
 * Settings screen with a back button, title and divider line in its action bar. It offers an About
 * entry and a logout that ends the NIM UIKit session before starting LoginUI.
 */
package com.selnotro.b2b.ui

import android.os.Bundle
import android.view.View

import com.netease.nim.uikit.impl.NimUIKitImpl
import com.selnotro.b2b.R
import kotlinx.android.synthetic.main.ui_mall_setting.*

class SettingUI : MallFullActionbarUI(),View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_setting)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, R.string.mall_ui_setting_title)
        titleHelper.showActionBarLine(true)

        btnAbout.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Matches the clicked view object itself against the layout's views rather than comparing
        // ids.
        when(v){
            btnAbout->{
               openUI(AboutUI::class.java)
            }
            btnLogout->{ //退出时候,顺便退出网易云信
                NimUIKitImpl.logout()
                LoginUI.start(this)

            }

        }
    }
}
