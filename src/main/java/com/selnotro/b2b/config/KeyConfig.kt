/*
 * Holds the WeChat app ID as a compile-time constant.
 */
package com.selnotro.b2b.config

object KeyConfig {

    //微信
    const val wxAppID = "YOUR_WX_APP_ID"
}
