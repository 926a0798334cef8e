/*
 * Wraps DefaultUserInfoProvider and adds the fixed base address to avatar paths. Single-account
 * lookups of the logged-in account are answered from MyApplication.loginData. All other lookups
 * are delegated.
 */
package com.netease.im.config

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.user.IUserInfoProvider
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.selnotro.b2b.MyApplication

class UserInfoProviderConfig : IUserInfoProvider<NimUserInfo> {

    private val defaultUserProvider = DefaultUserInfoProvider()

    /**
     * 头像路径补全为完整地址
     */
    override fun getAvatarProcess(account: String): String? {
        // The default provider is asked twice. A null path stays null. Otherwise "a/b.png" becomes
        // the base address followed by "a/b.png".
        return if (defaultUserProvider.getAvatarProcess(account) == null) {
            null
        } else {
            String.format("https://oss.example/%s", defaultUserProvider.getAvatarProcess(account))
        }
    }

    /**
     * Each getter reads loginData when called, so it follows the current login. With no login
     * data, the account, name and avatar are empty strings.
     */
    private val myInfo: NimUserInfo = object : NimUserInfo {
        override fun getAccount(): String = MyApplication.loginData?.imId ?: ""
        override fun getName(): String = MyApplication.loginData?.nickName ?: ""
        override fun getAvatar(): String = MyApplication.loginData?.headIcon ?: ""
        override fun getSignature(): String = ""
        override fun getEmail(): String = ""
        override fun getGenderEnum(): GenderEnum = GenderEnum.UNKNOWN
        override fun getBirthday(): String = ""
        override fun getMobile(): String = ""
        override fun getExtensionMap(): Map<String, Any>? = null
        override fun getExtension(): String = ""
    }

    override fun getUserInfo(account: String?): NimUserInfo? {
        // If loginData is null and account is null, both sides are null, so myInfo is returned.
        if (MyApplication.loginData?.imId == account) {
            return myInfo
        }
        return defaultUserProvider.getUserInfo(account)
    }

    /**
     * List and async lookups go straight to the default provider, so they never return myInfo,
     * even for the logged-in account.
     */
    override fun getUserInfo(accounts: MutableList<String>?): MutableList<NimUserInfo>? {
        return defaultUserProvider.getUserInfo(accounts)
    }

    override fun getUserInfoAsync(account: String?, callback: SimpleCallback<NimUserInfo>?) {
        return defaultUserProvider.getUserInfoAsync(account, callback)
    }

    override fun getUserInfoAsync(accounts: MutableList<String>?, callback: SimpleCallback<MutableList<NimUserInfo>>?) {
        return defaultUserProvider.getUserInfoAsync(accounts, callback)
    }
}
