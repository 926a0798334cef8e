/*
 * Maps each server endpoint to a request URL. A block of constants gives bare addresses. The
 * functions instead pass a fixed path and the caller's JSON parameters to the private sign, which
 * adds authentication query values. Callers are expected to start from createJsonParams, which
 * fills device, version and city fields, then add their own fields and hand the object to an
 * endpoint function. sign reads the current login token from MyApplication at call time and mixes
 * in a fresh timestamp and random nonce, so every call yields a different URL. The hash covers the
 * parameters' JSON text as it is at that moment, so the object must be complete before the URL is
 * built.
 */
package com.selnotro.b2b.http

import android.os.Build
import com.base.library.AppManager
import com.base.library.encryption.oneway.MD5Util
import com.google.gson.JsonObject
import com.selnotro.b2b.MyApplication
import java.util.Calendar
import java.util.Random

//网路请求路由配置
object HttpConfig {
    /**
     * A separate host root; none of the addresses in this object are built from it, and all of
     * them start with API_URL.
     */
    const val BASE_URL = "https://shop.example"
    const val API_URL = "https://api.shop.example"
    /**
     * Both operands are compile-time constants, so these addresses are fixed strings. Unlike the
     * functions further down, they carry no token, timestamp, nonce or sign query.
     */
    const val UpLoad/*文件上传*/ = API_URL + "/api/Common/UploadFile"
    const val GetCity/*获取聚合城市列表*/ = API_URL + "/api/Common/GetCity"
    const val GetProvinceCity/*获取省市列表*/ = API_URL + "/api/Common/GetProvinceCity"
    const val GetMainIndustry = API_URL + "/api/Common/GetMainIndustryList"
    const val GetBanner/*首页BANNER列表*/ = API_URL + "/api/Common/GetBannerList"
    const val GetHomeHeader/*获取首页广告*/ = API_URL + "/api/Goods/GetIndexAdvert"
    /**
     * Login and Register are bare constants, so their URLs hold no token, which fits calls made
     * before any login data exists.
     */
    const val Login/*用户登录*/ = API_URL + "/api/Member/Login"
    const val RecommendCommodity/*分页获取推荐商品列表*/ = API_URL + "/api/Goods/GetRecommendGoodsPageList"
    const val Register/*用户注册*/ = API_URL + "/api/Member/Register"
    const val SendVerifyCode/*发送验证码*/ = API_URL + "/api/Member/SendVerifyCode"
    const val GetCommodityList/*分页获取商品列表*/ = API_URL + "/api/Goods/GetGoodsPageList"
    const val GetCategory/*分页获取商品分类树*/ = API_URL + "/api/Goods/GetGoodsCateTreeList"
    const val GetCategoryCate/*分页获取分类列表*/ = API_URL + "/api/Goods/GetGoodsCateList"
    const val GetGeneralizeCategory/*分页获取商品推广分类*/ = API_URL + "/api/Goods/GetPromotionCateList"
    const val GetGeneralizeTreeCategory/*分页获取商品推广分类树*/ = API_URL + "/api/Goods/GetPromotionCateTreeList"
    const val EvaluateList/*分页获取评价列表*/ = API_URL + "/api/Goods/GoodsCommentPageList"
    const val ForgetPassword/*修改登录密码*/ = API_URL + "/api/Member/ForgetPassword"
    const val StoreHome/*商品店铺首页*/ = API_URL + "/api/StoreGoods/GetStoreIndex"
    // 生成返回地址
    fun myData/*获取个人信息*/(params: JsonObject): String {
        // Every endpoint function below has this shape: the path is fixed, params is passed
        // through untouched, and the result is a freshly signed URL. The URL should therefore be
        // built just before the request rather than stored and reused.
        return sign(
            "$API_URL/api/Member/GetMemberInfo",
            params
        )
    }

    fun saveData/*修改个人资料*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/EditMemberInfo",
            params
        )
    }

    fun interestSetting/*用户设置感兴趣的行业*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/SetMemberInterest",
            params
        )
    }

    /**
     * Only signs this path with params. No image data is part of this URL; the file upload address
     * is the unsigned UpLoad constant.
     */
    fun mineAvatarUpdate/*修改头像*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/SetHeadIcon",
            params
        )
    }

    fun discountCouponList/*用户领取优惠券列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Coupon/GetCouponList",
            params
        )
    }


    fun mineSellerInfo/*卖家个人空间信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetStoreMemberIndex",
            params
        )
    }



    fun mineBuyerInfo/*买家个人空间信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetMemberIndex",
            params
        )
    }



    fun platformCouponList/*用户领取平台优惠券列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Coupon/GetPlatformCouponList",
            params
        )
    }



    fun commodityDetails/*商品详情*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/GoodsInfo",
            params
        )
    }



    /**
     * The three cart-changing calls that follow differ only in path. Whatever identifies the item
     * or quantity must already be in params, since params reach the URL only through the hash.
     */
    fun addShopCar/*添加商品到购物车*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Carts/AddGoods",
            params
        )
    }



    fun delShopCar/*购物车删除商品*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Carts/DelGoods",
            params
        )
    }



    fun setShopCarNum/*修改购物车商品数量*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Carts/SetGoodsNum",
            params
        )
    }



    fun shopCarList/*获取购物车列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Carts/GetCartsList",
            params
        )
    }



    fun makeDiscountCoupon/*领取优惠券*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Coupon/ReceiveCoupon",
            params
        )
    }



    fun searchMatching/*获取搜索条件列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/SearchAllList",
            params
        )
    }



    fun searchMatchingStore/*搜索默认店铺列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Store/GetStoreDefault",
            params
        )
    }



    fun searchStoreList/*搜索条件获取店铺列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Store/SearchStoreList",
            params
        )
    }



    fun searchHistory/*分页获取搜索历史商品列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/SearchLogList",
            params
        )
    }



    fun searchFilter/*获取筛选条件列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/GetCateList",
            params
        )
    }



    fun deleteHistory/*删除搜索记录*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/RemoveLog",
            params
        )
    }



    fun searchCommodity/*搜索条件获取商品列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/SearchGoodsList",
            params
        )
    }



    fun orderCreate/*生成订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/AddOrder",
            params
        )
    }



    /**
     * Signed exactly like orderCreate and differs only in the path it targets; both take their
     * whole payload through params.
     */
    fun orderFromShoppingCar/*从购物车到生成订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Carts/CartToOrder",
            params
        )
    }



    fun orderInfo/*获取订单信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/GetOrderInfo",
            params
        )
    }



    fun orderDetails/*获取用户订单详情信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/GetOrderDetail",
            params
        )
    }



    fun orderList/*获取用户订单列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/GetOrderList",
            params
        )
    }



    fun sellerOrderList/*获取卖家订单列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/StoreOrder/GetOrderPageList",
            params
        )
    }



    fun orderDelete/*删除用户订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/DelOrder",
            params
        )
    }



    fun orderCancel/*取消用户订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/CloseOrder",
            params
        )
    }



    fun orderReceived/*WEB确认收货*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/ConfirmReceived",
            params
        )
    }



    /**
     * Refund and the return call below use the same signing on different paths; the order being
     * acted on has to be identified inside params.
     */
    fun orderRefund/*退款订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/OrderRefund",
            params
        )
    }



    fun orderReturnGoods/*退货订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/ReturnGoods",
            params
        )
    }



    fun orderAddressUpdate/*修改地址*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/SetOrderAddressByMid",
            params
        )
    }



    fun orderCouponUpdate/*使用优惠券*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/SetCoupon",
            params
        )
    }



    fun orderInvoiceUpdate/*修改发票*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/SetOrderInvoice",
            params
        )
    }



    fun orderSave/*订单保存*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/SaveOrder",
            params
        )
    }



    fun orderPayInfo/*订单支付信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/GetPayInfo",
            params
        )
    }



    fun invoiceContentList/*获取发票内容列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Order/InvoiceContentList",
            params
        )
    }



    fun addressList/*获取我的地址*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/AddressList",
            params
        )
    }



    fun addressEdit/*添加/编辑我的地址*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/EditAddress",
            params
        )
    }



    fun addressDelete/*删除我的地址*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/DelAddress",
            params
        )
    }



    fun storeCouponList/*获取店铺优惠券列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Coupon/GetStoreCouponList",
            params
        )
    }



    /**
     * A single path, so any choice between the actions in its note has to travel inside params;
     * the URL differs between calls only in its time-based values.
     */
    fun storeCollectAndSubscribe/*收藏/订阅*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/SetCollections",
            params
        )
    }



    fun storeCategory/*获取店铺公共分类*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/StoreGoods/GetStoreGoodsCateTreeList",
            params
        )
    }



    fun storeOrderDetails/*获取卖家订单详情信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/StoreOrder/GetOrderDetail",
            params
        )
    }



    fun storeDetails/*获取店铺首页信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Store/StoreInfo",
            params
        )
    }



    /**
     * Written on one line, but it behaves the same as the multi-line functions above.
     */
    fun storeCommoditySearch/*搜索条件获取店铺商品列表*/(params: JsonObject): String {
        return sign("$API_URL/api/StoreGoods/SearchGoodsList", params)
    }


    fun myCollectCommodity/*获取我的收藏商品列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetCollectionsGoodsPageList",
            params
        )
    }

    fun myCollectStore/*获取我的收藏商店列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Member/GetCollectionsStorePageList", params)
    }


    fun getGeneralizeStore/*分页获取推广店铺列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Goods/GetStorePageList", params)
    }


    /**
     * Each call gets its own nonce and timestamp, so polling this count repeatedly never reuses a
     * URL.
     */
    fun messageSystemNum/*获取未读消息数量*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetMessage", params)
    }


    fun messageSystemList/*获取消息列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetMessageGroupList", params)
    }


    fun messageSubscribeRead/*设置文章已读*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/SetArticleRead", params)
    }


    fun messageRead/*设置消息已读*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/SetMessageRead", params)
    }


    fun messageDelete/*删除消息*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/DelMessage", params)
    }


    fun messageEmailInfo/*获取消息详情信息*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetMessageInfo", params)
    }


    fun subscribeArticlesList/*分页获取订阅文章列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetArticlePageList", params)
    }


    fun messageSystemSingleList/*获取个人消息列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetMessagePageList", params)
    }


    fun messageContacts/*获取最新好友列表和群组列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/GetAddressBookList", params)
    }


    fun messageCreateTeam/*创建群*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/CreateTeam", params)
    }


    fun messageUpdateTeam/*修改群*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/UpdateTeam", params)
    }


    fun messageQuitTeam/*解散群*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/QuitTeam", params)
    }


    fun messageTeamMemberAdd/*邀请群成员*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/AddTeamUser", params)
    }


    fun messageTeamMemberRemove/*踢出群成员*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/DelTeamUser", params)
    }


    fun messageContactInfo/*获取用户名片*/(params: JsonObject): String {
        return sign("$API_URL/api/Member/GetMemberCard", params)
    }


    fun messageSearchContact/*搜索用户*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/SearchMemberList", params)
    }


    fun messageAddFriend/*添加好友*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/AddFriend", params)
    }


    fun messageDeleteFriend/*删除好友*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/DelFriend", params)
    }


    fun messageNewFriendList/*获取最新好友申请列表*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/NewFriendList", params)
    }


    fun messageNewFriendAccept/*好友审批*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/ProcessFriend", params)
    }


    fun sendEmail/*发送邮件*/(params: JsonObject): String {
        return sign("$API_URL/api/Message/SendMail", params)
    }


    fun sendEvaluate/*订单评论*/(params: JsonObject): String {
        return sign("$API_URL/api/Order/CommentOrder", params)
    }


    fun storeBrochure/*分页获取店铺画册列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Store/GetStoreBrochurePageList",
            params
        )
    }



    fun myBrochure/*分页获取个人画册列表*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetBrochurePageList",
            params
        )
    }



    fun readBrochure/*查看画册详细内容*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Store/LookBrochurInfo",
            params
        )
    }



    /**
     * Signs the GetSetting path and adds nothing about a phone number; any such field would come
     * from the server's response.
     */
    fun getServicePhone/*获取设置信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetSetting",
            params
        )
    }



    fun deleteMyCollect/*删除商品或店铺收藏*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/DelCollections",
            params
        )
    }



    fun updateEmail/*添加邮件订单*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/AddMailOrder",
            params
        )
    }



    fun emailPayInfo/*获取邮件订单支付信息*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Member/GetMailPayInfo",
            params
        )
    }



    /**
     * Like every function here, it can be called while logged out, in which case the signed URL
     * carries an empty token.
     */
    fun storeHistory/*分页获取浏览历史的商品与店铺*/(params: JsonObject): String {
        return sign(
            "$API_URL/api/Goods/SearchHistoryGoodsShareList",
            params
        )
    }

    //生成Sign
    private fun sign(url: String, params: JsonObject): String {
        // With no login data the token falls back to an empty string. The URL still forms as
        // token= with nothing after it, and the hash input then starts directly with the
        // timestamp.
        val token = MyApplication.getLoginData()?.token ?: ""
        // Milliseconds since the epoch, read on every call; together with the nonce it makes each
        // URL distinct.
        val timestamp = Calendar.getInstance().timeInMillis
        // nextInt(999999999) yields 0 through 999999998. It is written in plain decimal without
        // padding, so its length varies from 1 to 9 digits.
        val nonce = Random().nextInt(999999999).toString()
        // The order is token, timestamp, nonce, then params.toString(), which is Gson's compact
        // JSON in insertion order. For example, token "ab", timestamp 1000, nonce "7" and params
        // {"client":1} hash the text ab10007{"client":1}. Adding, changing or reordering a
        // property changes the sign.
        val sign =
            MD5Util.md5(token + timestamp + nonce + params)
        // Values are appended as they are, with no encoding step here. The params themselves do
        // not appear in the URL; sign is the only part derived from them.
        return ("$url?token=$token&timestamp=$timestamp&nonce=$nonce&sign=$sign")
    }

    /**
     * 创建Json参数
     * @return
     */
    fun createJsonParams(): JsonObject {
        // A new object on each call, so fields one caller adds never reach another request. The
        // insertion order here becomes the start of the JSON text that sign hashes.
        val param = JsonObject()
        param.addProperty("client", 1)//来源
        param.addProperty("platform", 1)//平台
        // Falls back to an empty string when the version name is null, so the property is always
        // present.
        param.addProperty("appVersion", AppManager.getAppVersionName(MyApplication.instance()) ?: "")
        param.addProperty("brand", Build.BRAND)//手机品牌
        param.addProperty("models", Build.MANUFACTURER)//手机厂商
        param.addProperty("systemVersion", android.os.Build.VERSION.RELEASE) //操作系统版本
        // Read at call time from MyApplication.city. When no city is set, the field is an empty
        // string rather than absent.
        param.addProperty("cityId", MyApplication.city?.areaId ?: "")
        return param
    }
}
