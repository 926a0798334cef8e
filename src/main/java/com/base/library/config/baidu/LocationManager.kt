/*
 * Wraps a Baidu LocationClient bound to the given UI. The constructor registers the callback and
 * installs a high-accuracy, GPS-enabled option that also requests addresses. start() asks for
 * fine-location permission and starts the client only once it is granted, and stop() halts it.
 */
package com.base.library.config.baidu

import android.Manifest
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI

/**
 * 位置管理者
 *
 * @param ui
 * @param callback 位置改变回调
 *
 */
class LocationManager(val ui: BaseUI, callback: BDAbstractLocationListener) {

    /**定位客户端*/
    val client = LocationClient(ui)

    init {
        val option = LocationClientOption().apply {
            locationMode = LocationClientOption.LocationMode.Hight_Accuracy
            isOpenGps = true
            setCoorType("bd09ll")
            // Repeats location requests at a 3000 ms interval instead of locating once.
            setScanSpan(3000)
            setIsNeedAddress(true)
        }
        // The listener and option are set here, so they are in place before any start().
        client.registerLocationListener(callback)
        client.locOption = option
    }

    fun start() {
        ui.requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            object : PermissionHandler() {
                override fun onGranted() {
                    client.start()
                }
            })

    }

    fun stop() {
        client.stop()
    }
}
