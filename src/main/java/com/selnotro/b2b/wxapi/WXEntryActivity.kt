/*
 * Relies entirely on inherited WXCallbackActivity handling and declares no members of its own.
 */
package com.selnotro.b2b.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
}
