/*
 * Acts as an entry gate that asks for storage and phone-state permissions. Once they are granted,
 * it sends the user to login or to the home screen, depending on whether MyApplication holds login
 * data, and closes itself. Either kind of refusal leads to a dialog that can only be confirmed.
 * Confirming opens this app's system settings page and also finishes the activity.
 */
package com.selnotro.b2b.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View

import com.base.library.dialog.MessageDialog
import com.base.library.permission.PermissionHandler
import com.base.library.ui.FullUI
import com.base.library.utils.PreferenceUtils
import com.selnotro.b2b.MyApplication
import com.selnotro.b2b.R

class WelcomeUI : FullUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_welcome)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)

        requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), object : PermissionHandler() {
            override fun onGranted() {

                val isFirst = PreferenceUtils.getPrefBoolean(this@WelcomeUI, "IsFirst", true)
                if (MyApplication.loginData == null) {
                    LoginUI.start(this@WelcomeUI)
                } else {
                    HomeUI.start(this@WelcomeUI)
                }
                // Finishing here keeps the welcome screen out of the back stack, so pressing back
                // from login or home does not return to it.
                finish()
            }

            override fun onDenied() {
                showPermissionDialog()
            }

            override fun onNeverAsk(): Boolean {
                showPermissionDialog()
                return true
            }
        })
    }

    private fun showPermissionDialog() {
        MessageDialog(this).setNoCancelStyle()
                .setMessage("在设置-应用程序 开启存储，电话权限，以保证功能的正常使用")
                .setConfirmClick(View.OnClickListener {
                    // The package: scheme URI points the settings screen at this app's own details
                    // page.
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                    startActivity(intent)
                    finish()
                }).show()
    }
}
