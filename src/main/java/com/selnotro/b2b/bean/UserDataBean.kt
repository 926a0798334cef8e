/*
 * Holds the user profile payload under `data`: buyer counts, seller company details and shared
 * contact fields, almost all nullable strings. Per-status order totals sit in `orderGroupList`,
 * which `getOrderNum` searches by an `OrderType` status.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.selnotro.b2b.enum_.OrderType

class UserDataBean : BaseBean() {



    /**
     * The setter is private, so other classes can only read this value and must handle null.
     */
    var data: UserData? = null
        private set

    class UserData {
        val memberID: String? = null
        //身份
        val roleName: String? = null
        val storeId: String? = null//商店id

        //买家
        val storeCollectionsNum: String? = null//店铺
        val subscriptionCollectionsNum: String? = null//订阅
        val goodsCollectionsNum: String? = null//商品
        val brochuresNum: String? = null//目录
        val orderGroupList: List<OrderNum>? = null//订单类型
        val headIcon: String? = null//头像
        val nickName: String? = null//昵称
        val realName: String? = null//真名

        //卖家
        val account: String? = null//商户Id
        val isAuth: String? = null//是否认证为b2b平台的用户
        val qrUrl: String? = null//二维码
        val companyName: String? = null//公司名
        val managementModel: String? = null//主营模式
        val managementModelName: String? = null//主营模式
        val purchaseProducts: String? = null//采购产品
        val phone: String? = null//手机号码
        val legalPerson: String? = null//法人
        val district: String? = null//区县
        val city: String? = null//市
        val province: String? = null//省


        //买家卖家共有
        val storeName: String? = null//店铺/公司名

        val accountType: String? = null//商户类型ID
        val address: String? = null//详细地址
        val cityId: String? = null//城市id
        val districtId: String? = null//区县ID
        val email: String? = null//邮箱
        val gender: String? = null
        val imId: String? = null
        val information: String? = null
        val introduction: String? = null
        val mainGoodsCate: String? = null
        val provinceId: String? = null//省id
        val storeType: String? = null

        /**
         * `isFriend` is the only mutable field in `UserData`, defaulting to 0.
         */
        var isFriend: Int = 0

        /**
         * Returns the `qty` of the first entry whose `status` equals `type.status`. It returns 0
         * when the list is null, empty or has no match. For example, entries ("1",3) and ("1",5)
         * queried with status "1" give 3, because the loop returns early.
         */
        fun getOrderNum(type: OrderType): Int {
            orderGroupList?.forEach {
                if (it.status == type.status) {
                    return it.qty
                }
            }
            return 0
        }
    }

    /**
     * One order-count entry: a status code paired with its quantity, which defaults to 0.
     */
    class OrderNum {
        val status: String? = null
        val qty: Int = 0
    }

}
