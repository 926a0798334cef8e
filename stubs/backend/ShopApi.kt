// Backend stand-in (the mall's server can't be had): shopping endpoints (common data, goods, stores, cart,
// coupons, orders, payment info), answering the JSON bodies the app's screens send.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** One API request: its JSON body and the member its token names (null on an unsigned call without token). */
class Call(val body: JsonObject, val member: JsonObject?) {
    var msg = "操作成功"
    val me: JsonObject get() = member ?: throw Fail("100", "登录已失效，请重新登录")
    fun s(key: String) = body.s(key)
    fun need(key: String, what: String) = s(key)?.takeIf { it.isNotBlank() } ?: fail("请填写$what")
}

class Route(val signed: Boolean, val fn: (Call) -> Any?)

fun Mall.shopRoutes(): Map<String, Route> {
    val r = mutableMapOf<String, Route>()
    fun open(path: String, fn: (Call) -> Any?) { r[path] = Route(false, fn) }
    fun signed(path: String, fn: (Call) -> Any?) { r[path] = Route(true, fn) }

    fun tree(list: List<JsonObject>, keep: (JsonObject) -> Boolean = { true }): JsonArray = jv(list.filter(keep).map { c ->
        val o = c.deepCopy(); o.remove("children")
        val kids = c.objs("children")
        if (kids.isNotEmpty()) o.add("children", tree(kids, keep))
        o.put("category", c.s("name"))
        o
    }) as JsonArray
    fun flat(list: List<JsonObject>): List<JsonObject> = list.flatMap { listOf(it) + flat(it.objs("children")) }
    fun withKids(id: String?, list: List<JsonObject>, key: String): List<JsonObject> =
        if (id.isNullOrEmpty() || id == "0") list else flat(list).find { it.s(key) == id }?.objs("children") ?: emptyList()

    // goods search shared by the search, store and list screens
    fun findGoods(c: Call, base: List<JsonObject>): List<JsonObject> {
        val kw = c.s("keyword")?.trim().orEmpty()
        val cateId = c.s("storeCateId")?.takeIf { it.isNotEmpty() } ?: c.s("cateId")
        val minP = c.s("minPrice")?.toBigDecimalOrNull()
        val maxP = c.s("maxPrice")?.toBigDecimalOrNull()
        val minQ = c.s("minQuantity")?.toIntOrNull()
        var list = base.filter { g ->
            (kw.isEmpty() || g.s("name")!!.contains(kw) || cate(g.s("cateId"))?.s("name")?.contains(kw) == true ||
                store(g.s("storeId"))?.s("storeName")?.contains(kw) == true) &&
                (cateId.isNullOrEmpty() || cateUnder(g.s("cateId"), cateId)) &&
                (c.s("salesModel").isNullOrEmpty() || g.s("salesModel") == c.s("salesModel")) &&
                (minP == null || dec(g.s("salesPrice")) >= minP) && (maxP == null || dec(g.s("salesPrice")) <= maxP) &&
                (minQ == null || g.int("minQuantity", 1) <= minQ)
        }
        list = when (c.s("sortMode")) {
            "1" -> if (c.s("goodsSortType") == "1") list.sortedBy { dec(it.s("salesPrice")) } else list.sortedByDescending { dec(it.s("salesPrice")) }
            "2" -> list.sortedByDescending { it.int("salesQuantity") }
            "3" -> list.sortedByDescending { it.s("createDate") }
            else -> list.sortedWith(compareByDescending<JsonObject> { it.bool("recommend") }.thenByDescending { it.int("salesQuantity") })
        }
        return list
    }
    fun goodsPage(c: Call, list: List<JsonObject>) = page(list.map { commodity(it) }, c.body)
    fun logSearch(c: Call) {
        val kw = c.s("keyword")?.trim().orEmpty()
        if (kw.isEmpty() || c.member == null) return
        val log = c.me.arr("searchLog")
        log.remove(jv(kw)); log.add(kw)
        while (log.size() > 10) log.remove(0)
    }

    // ---- common ----
    open("/api/Common/GetCity") { areas().flatMap { it.objs("children") }.map { it.pick("areaId", "areaName", "simpleSpelling") } }
    open("/api/Common/GetProvinceCity") { tree(areas()) }
    open("/api/Common/GetMainIndustryList") { seed.arr("industries") }
    open("/api/Common/GetBannerList") { c ->
        seed.objs("banners").filter { it.s("bannerCate") == (c.s("bannerCate") ?: "1") }.map { it.pick("bannerId", "title", "picture", "link") }
    }
    open("/api/Goods/GetIndexAdvert") { seed.get("headerAds").asJsonObject.deepCopy().also { d ->
        listOf("specialList", "groupList").forEach { k -> d.objs(k).forEach { it.put("client", "1") } }
    } }

    // ---- categories ----
    open("/api/Goods/GetGoodsCateTreeList") { tree(categories) }
    open("/api/Goods/GetGoodsCateList") { c ->
        val level = c.s("level")?.toIntOrNull() ?: 0
        tree(flat(categories).filter { it.int("levels") == (if (level == 0) 1 else level) })
    }
    open("/api/Goods/GetPromotionCateList") { c -> tree(withKids(c.s("parentId"), promotionCategories, "promotionCateId")) }
    open("/api/Goods/GetPromotionCateTreeList") { c -> tree(withKids(c.s("parentId"), promotionCategories, "promotionCateId")) }
    signed("/api/StoreGoods/GetStoreGoodsCateTreeList") { c ->
        val own = goods.filter { it.s("storeId") == c.need("id", "店铺") }.mapNotNull { it.s("cateId") }
        tree(categories) { cat -> own.any { cateUnder(it, cat.s("goodsCateId")) } }
    }
    signed("/api/Goods/GetCateList") { c ->
        findGoods(c, goods).mapNotNull { cate(it.s("cateId")) }.distinct().map { obj("id" to it.s("goodsCateId"), "name" to it.s("name")) }
    }

    // ---- goods lists ----
    // the home tab's goods come from the stores in the city the app sends (empty, for 全国: from all)
    open("/api/Goods/GetRecommendGoodsPageList") { c ->
        val city = c.s("cityId").orEmpty()
        goodsPage(c, findGoods(c, goods.filter { it.bool("recommend") && (city.isEmpty() || store(it.s("storeId"))?.s("cityId") == city) }))
    }
    open("/api/Goods/GetGoodsPageList") { c -> goodsPage(c, findGoods(c, goods)) }
    signed("/api/Goods/SearchGoodsList") { c -> logSearch(c); goodsPage(c, findGoods(c, goods)) }
    signed("/api/StoreGoods/SearchGoodsList") { c -> goodsPage(c, findGoods(c, goods.filter { it.s("storeId") == c.need("storeId", "店铺") })) }
    signed("/api/Goods/SearchAllList") { c ->
        val kw = c.s("keyword")?.trim().orEmpty()
        if (kw.isEmpty()) emptyList<JsonObject>() else
            (goods.filter { it.s("name")!!.contains(kw) }.map { obj("id" to it.s("goodsId"), "name" to it.s("name"), "type" to "1") } +
                stores.filter { it.s("storeName")!!.contains(kw) }.map { obj("id" to it.s("storeId"), "name" to it.s("storeName"), "type" to "2") }).take(10)
    }
    signed("/api/Goods/SearchLogList") { c -> c.me.strings("searchLog").reversed().map { obj("name" to it) } }
    signed("/api/Goods/RemoveLog") { c -> c.me.add("searchLog", JsonArray()); c.msg = "已清空搜索记录"; null }
    signed("/api/Goods/SearchHistoryGoodsShareList") { c ->
        val storeId = c.need("storeId", "店铺")
        val seen = views.reversed().map { it.first }.distinct().mapNotNull { goodsById(it) }.filter { it.s("storeId") == storeId }
        page(seen.map { commodity(it) }, c.body)
    }
    open("/api/Goods/GoodsCommentPageList") { c ->
        page(comments.filter { it.s("goodsId") == c.s("goodsId") }.sortedByDescending { it.s("createDate") }.map { commentView(it) }, c.body)
    }

    // ---- goods details ----
    signed("/api/Goods/GoodsInfo") { c ->
        val g = goodsById(c.s("id")) ?: fail("商品不存在或已下架")
        views.add(g.s("goodsId")!! to now())
        val d = commodity(g)
        listOf("minQuantity", "minPrice", "minOriginalPrice", "maxQuantity", "maxPrice", "maxOriginalPrice", "beAQuantity", "beBQuantity",
            "bePrice", "beOriginalPrice", "appContents").forEach { k -> g.s(k)?.let { d.put(k, it) } }
        d.put("contents", g.s("appContents"))
        d.put("commentNum", comments.count { it.s("goodsId") == g.s("goodsId") }.toString())
        d.put("isCollection", if (isCollected(c.member, "1", g.s("goodsId"))) "1" else "0")
        d.put("shareUrl", shareUrl(g))
        d.put("currentTime", now().substring(11))
        obj("goodsModel" to d,
            "goodsComment" to comments.filter { it.s("goodsId") == g.s("goodsId") }.maxByOrNull { it.s("createDate")!! }?.let { commentView(it) },
            "itemsList" to g.objs("items").map { it ->
                obj("itemsId" to it.s("itemsId"), "attributeIds" to it.s("attributeIds"), "boothType" to it.s("boothType"),
                    "stockQuantity" to stock(g, it), "picture" to (it.s("picture") ?: g.s("picture")),
                    "salesPrice" to money(dec(it.s("salesPrice") ?: g.s("salesPrice"))), "attributeText" to attributeText(g, it))
            },
            "pictureList" to g.strings("pictures").mapIndexed { i, p -> obj("id" to "${g.s("goodsId")}-$i", "picture" to p) },
            "propertyList" to g.objs("properties").mapIndexed { i, p ->
                obj("propertyId" to "PR$i", "propertyName" to p.s("name"),
                    "valueList" to p.strings("values").mapIndexed { j, v -> obj("propertyValueId" to "PR$i-$j", "propertyValue" to v) })
            },
            "attributeList" to g.objs("attributes").map { a ->
                obj("attributeId" to a.s("attributeId"), "attributeName" to a.s("attributeName"),
                    "valueList" to a.arr("values").map { v -> obj("attributeValueId" to v.asJsonArray[0].asString, "attributeValueName" to v.asJsonArray[1].asString) })
            })
    }

    // ---- stores ----
    signed("/api/Store/StoreInfo") { c -> storeDetails(store(c.s("id")) ?: fail("店铺不存在"), c.member) }
    open("/api/StoreGoods/GetStoreIndex") { c ->
        val st = store(c.s("id")) ?: fail("店铺不存在")
        val own = goods.filter { it.s("storeId") == st.s("storeId") }.sortedByDescending { it.int("salesQuantity") }
        obj("indexBanner" to seed.objs("banners").filter { it.s("storeId") == st.s("storeId") }.map { it.pick("bannerId", "title", "picture", "link") },
            "indexCoupon" to coupons.filter { it.s("storeId") == st.s("storeId") }.map { couponView(it, c.member) },
            "indexGoodsList" to listOf(obj("cateName" to "Default", "goodsList" to own.take(16).map { commodity(it) })) +
                own.groupBy { cate(it.s("cateId"))?.s("name") ?: "其他" }.map { (name, l) -> obj("cateName" to name, "goodsList" to l.map { commodity(it) }) })
    }
    signed("/api/Store/GetStoreDefault") { c ->
        val kw = c.s("keyword")?.trim().orEmpty()
        val st = if (kw.isEmpty()) null else stores.find { it.s("storeName")!!.contains(kw) }
            ?: goods.find { it.s("name")!!.contains(kw) }?.let { store(it.s("storeId")) }
        st?.let { storeItem(it, c.member) }
    }
    signed("/api/Store/SearchStoreList") { c ->
        logSearch(c)
        val matched = findGoods(c, goods)
        val kw = c.s("keyword")?.trim().orEmpty()
        val list = stores.filter { st -> (kw.isNotEmpty() && st.s("storeName")!!.contains(kw)) || matched.any { it.s("storeId") == st.s("storeId") } }
        page(list.map { st ->
            val own = matched.filter { it.s("storeId") == st.s("storeId") }.ifEmpty { goods.filter { it.s("storeId") == st.s("storeId") } }
            obj("storeList" to storeItem(st, c.member), "goodsList" to own.take(3).map { commodity(it) })
        }, c.body)
    }
    signed("/api/Goods/GetStorePageList") { c ->
        val cateId = c.s("promotionCateId")
        page(stores.filter { cateId.isNullOrEmpty() || cateUnder(it.s("promotionCateId"), cateId, ::promo) }.map { storeItem(it, c.member, "3") }, c.body)
    }
    fun brochureView(b: JsonObject, collection: JsonObject?) = obj("headerId" to b.s("storeId"), "brochureId" to b.s("brochureId"),
        "id" to (collection?.s("id") ?: b.s("brochureId")), "title" to b.s("title"), "picture" to b.s("picture"),
        "link" to "http://mall.example/h5/index/brochure.html?id=${b.s("brochureId")}", "type" to "4",
        "createDate" to (collection?.s("createDate") ?: "2024-05-01 09:00:00"))
    signed("/api/Store/GetStoreBrochurePageList") { c ->
        page(brochures.filter { it.s("storeId") == c.s("storeId") }.map { brochureView(it, null) }, c.body)
    }
    signed("/api/Store/LookBrochurInfo") { c ->
        val b = brochures.find { it.s("brochureId") == c.s("brochureId") } ?: fail("画册不存在")
        var col = collections.find { it.s("memberId") == c.me.s("memberId") && it.s("type") == "4" && it.s("headerId") == b.s("brochureId") }
        if (col == null) {
            col = obj("id" to nextId("CL"), "memberId" to c.me.s("memberId"), "type" to "4", "headerId" to b.s("brochureId"), "createDate" to now())
            collections.add(col)
        }
        brochureView(b, col)
    }
    signed("/api/Member/GetBrochurePageList") { c ->
        page(collections.filter { it.s("memberId") == c.me.s("memberId") && it.s("type") == "4" }.sortedByDescending { it.s("createDate") }
            .mapNotNull { col -> brochures.find { it.s("brochureId") == col.s("headerId") }?.let { brochureView(it, col) } }, c.body)
    }

    // ---- coupons ----
    signed("/api/Coupon/GetCouponList") { c ->
        obj("platformList" to coupons.filter { it.s("source") == "1" }.map { couponView(it, c.member) },
            "storeList" to coupons.filter { it.s("source") == "2" && it.s("storeId") == c.s("storeId") }.map { couponView(it, c.member) })
    }
    signed("/api/Coupon/ReceiveCoupon") { c ->
        val cp = coupons.find { it.s("couponId") == c.s("id") } ?: fail("优惠券不存在")
        if (myCoupons(c.me).any { it.asJsonObject.s("couponId") == cp.s("couponId") }) fail("您已领取过该优惠券")
        myCoupons(c.me).add(obj("couponId" to cp.s("couponId")))
        c.msg = "领取成功"; null
    }
    fun usable(c: Call, source: String): List<JsonObject> {
        val o = myOrder(c, c.s("orderId"))
        return myCoupons(c.me).map { it.asJsonObject }.filter { mine ->
            val used = mine.s("orderId")
            used == null || used == o.s("orderId") || orders.find { it.s("orderId") == used }?.s("status") == "60"
        }.mapNotNull { mine -> coupons.find { it.s("couponId") == mine.s("couponId") } }.filter {
            it.s("source") == source && (source == "1" || it.s("storeId") == o.s("storeId")) && dec(it.s("fillAmount")) <= dec(o.s("goodsAmount"))
        }.map { couponView(it, c.member) }
    }
    signed("/api/Coupon/GetStoreCouponList") { c -> usable(c, "2") }
    signed("/api/Coupon/GetPlatformCouponList") { c -> usable(c, "1") }

    // ---- cart ----
    fun cart(c: Call) = c.me.arr("cart")
    fun cartLine(c: Call, id: String?) = cart(c).map { it.asJsonObject }.find { it.s("cartsId") == id } ?: fail("购物车中没有该商品")
    signed("/api/Carts/AddGoods") { c ->
        val itemsId = c.s("itemsId")?.takeIf { it.isNotEmpty() } ?: fail("请选择商品规格")
        val g = goodsOfItem(itemsId)
        val it = item(itemsId)
        if (g.s("salesModel") == "4" || g.s("salesModel") == "5") fail("该商品不能加入购物车")
        val qty = c.body.int("quantity", 1)
        val line = cart(c).map { l -> l.asJsonObject }.find { l -> l.s("itemsId") == itemsId }
        val total = qty + (line?.int("quantity") ?: 0)
        if (qty <= 0) fail("购买数量有误")
        if (stock(g, it) < total) fail("库存不足")
        if (line != null) line.put("quantity", total)
        else cart(c).add(obj("cartsId" to nextId("CA"), "itemsId" to itemsId, "goodsId" to g.s("goodsId"), "quantity" to total, "createDate" to now()))
        c.msg = "已加入购物车"; null
    }
    signed("/api/Carts/GetCartsList") { c ->
        cart(c).map { it.asJsonObject }.groupBy { goodsById(it.s("goodsId"))?.s("storeId") }.mapNotNull { (storeId, lines) ->
            val st = store(storeId) ?: return@mapNotNull null
            obj("storeId" to storeId, "storeName" to st.s("storeName"),
                "isCoupon" to if (coupons.any { it.s("storeId") == storeId }) "1" else "0",
                "goodsList" to lines.map { l ->
                    val g = goodsById(l.s("goodsId"))!!
                    val it = item(l.s("itemsId"))
                    obj("cartsId" to l.s("cartsId"), "itemsId" to l.s("itemsId"), "goodsId" to g.s("goodsId"), "name" to g.s("name"),
                        "picture" to (it?.s("picture") ?: g.s("picture")), "attributeText" to attributeText(g, it),
                        "price" to money(unitPrice(g, it, l.int("quantity"))), "quantity" to l.int("quantity"),
                        "isZeroStock" to (stock(g, it) <= 0), "isSelect" to false)
                })
        }
    }
    signed("/api/Carts/SetGoodsNum") { c ->
        val l = cartLine(c, c.s("cartsId"))
        val qty = c.body.int("quantity")
        val g = goodsById(l.s("goodsId"))!!
        val it = item(l.s("itemsId"))
        if (qty <= 0) fail("购买数量有误")
        if (stock(g, it) < qty) fail("库存不足，最多可购买${stock(g, it)}${g.s("unit") ?: ""}")
        l.put("quantity", qty)
        obj("price" to money(unitPrice(g, it, qty)))
    }
    signed("/api/Carts/DelGoods") { c ->
        val l = cartLine(c, c.s("cartsId"))
        cart(c).remove(l); c.msg = "已删除"; null
    }
    signed("/api/Carts/CartToOrder") { c ->
        val ids = c.need("cartsIds", "商品").split(",").map { it.trim() }
        val lines = ids.map { cartLine(c, it) }
        val pay = createOrders(c.me, lines.map { Mall.Line(goodsById(it.s("goodsId"))!!, it.s("itemsId"), it.int("quantity"), it.s("cartsId")) }, null)
        lines.forEach { cart(c).remove(it) }
        obj("orderId" to pay.s("paymentId"), "paymentId" to pay.s("paymentId"))
    }

    // ---- orders ----
    signed("/api/Order/AddOrder") { c ->
        val itemsId = c.s("itemsId")?.takeIf { it.isNotEmpty() } ?: fail("请选择商品规格")
        val g = goodsOfItem(itemsId)
        var booth: JsonObject? = null
        if (g.s("salesModel") == "4") {
            val area = g.objs("items").find { it.s("attributeIds") == c.s("boothId") } ?: fail("请选择展位区域")
            if (area.s("boothType") != c.s("boothCate")) fail("展位类型与区域不符")
            val seats = c.body.strings("boothValueList").filter { it.isNotEmpty() }
            if (seats.isEmpty()) fail("请选择展位")
            val bad = seats.filter { it !in area.strings("seats") || it in seatsTaken(g, area.s("attributeIds")) }
            if (bad.isNotEmpty()) fail("展位${bad.joinToString("、")}已售出或不存在")
            booth = obj("boothCate" to c.s("boothCate"), "boothId" to c.s("boothId"), "boothValueList" to seats, "isOnlinePay" to c.s("isOnlinePay"))
            val pay = createOrders(c.me, listOf(Mall.Line(g, area.s("itemsId"), seats.size)), booth)
            return@signed obj("orderId" to pay.s("paymentId"), "paymentId" to pay.s("paymentId"))
        }
        val pay = createOrders(c.me, listOf(Mall.Line(g, itemsId.takeIf { item(it) != null }, c.body.int("quantity", 1))), booth)
        obj("orderId" to pay.s("paymentId"), "paymentId" to pay.s("paymentId"))
    }
    signed("/api/Order/GetOrderInfo") { c ->
        val pay = myPayment(c, c.s("id"))
        val list = orderList(pay)
        obj("orderAddress" to addressView(list.firstOrNull()?.get("address")?.asJsonObject),
            "orderList" to list.map { o ->
                val st = store(o.s("storeId"))
                obj("orderGoods" to o.arr("goods"), "orderStoreList" to o.pick("orderId", "storeId", "code", "mId", "memberId", "expressFee",
                    "message", "invoiceTitle", "payableAmount", "realAmount", "orderAmount", "couponId", "couponAmount", "platformCouponId",
                    "platformCouponAmount", "status", "createDate").also {
                    it.put("storeLogo", st?.s("logo")); it.put("storeName", st?.s("storeName")); it.put("remark", o.s("message"))
                    it.put("isInvoice", if (o.has("invoice")) "1" else "0"); it.put("invoiceTaxes", "0.00")
                })
            },
            "orderPay" to obj("paymentId" to pay.s("paymentId"), "paymentCode" to pay.s("paymentId"), "paymentAmount" to payTotal(pay),
                "orderAmount" to payTotal(pay), "paymentFee" to "0.00", "paymentStatus" to if (list.all { it.s("status") == "10" }) "0" else "1"))
    }
    signed("/api/Order/SetOrderAddressByMid") { c ->
        val pay = myPayment(c, c.s("mId"))
        val a = addresses.find { it.s("id") == c.s("addressId") && it.s("memberId") == c.me.s("memberId") } ?: fail("地址不存在")
        orderList(pay).forEach { if (it.s("status") != "10") fail("订单已支付，不能修改地址"); it.add("address", a.deepCopy()) }
        c.msg = "地址已修改"; null
    }
    signed("/api/Order/SetCoupon") { c ->
        val o = myOrder(c, c.s("orderId"))
        if (o.s("status") != "10") fail("订单已支付，不能使用优惠券")
        val platform = c.s("source") == "1"
        val idKey = if (platform) "platformCouponId" else "couponId"
        val amountKey = if (platform) "platformCouponAmount" else "couponAmount"
        myCoupons(c.me).map { it.asJsonObject }.filter { it.s("orderId") == o.s("orderId") && it.s("couponId") == o.s(idKey) }.forEach { it.remove("orderId") }
        o.remove(idKey); o.remove(amountKey)
        val id = c.s("couponsId")
        if (!id.isNullOrEmpty()) {
            val usableIds = usable(c, if (platform) "1" else "2").map { it.s("couponId") }
            if (id !in usableIds) { amounts(o); fail("该优惠券不可用") }
            val cp = coupons.find { it.s("couponId") == id }!!
            myCoupons(c.me).map { it.asJsonObject }.find { it.s("couponId") == id }!!.put("orderId", o.s("orderId"))
            o.put(idKey, id); o.put(amountKey, cp.get("reduceAmount").asDouble)
        }
        amounts(o)
        obj("orderAmount" to o.s("orderAmount"), "sumOrderAmount" to payTotal(payments[o.s("mId")]!!))
    }
    signed("/api/Order/InvoiceContentList") { seed.arr("invoiceContents") }
    signed("/api/Order/SetOrderInvoice") { c ->
        val o = myOrder(c, c.s("orderId"))
        val type = c.s("invoiceType") ?: fail("请选择发票类型")
        if (type == "3" && addresses.none { it.s("id") == c.s("addressId") }) fail("请选择收票地址")
        val inv = c.body.deepCopy()
        listOf("client", "platform", "appVersion", "brand", "models", "systemVersion", "cityId").forEach { inv.remove(it) }
        o.add("invoice", inv)
        o.put("invoiceTitle", c.s("invoiceTitle")?.takeIf { it.isNotEmpty() } ?: "个人")
        c.msg = "发票信息已保存"; null
    }
    signed("/api/Order/SaveOrder") { c ->
        val pay = myPayment(c, c.s("paymentId"))
        val list = orderList(pay)
        list.forEach { if (it.s("status") != "10") fail("订单状态已变更") }
        val special = list.any { it.s("salesModel") == "4" || it.s("salesModel") == "5" }
        if (special) listOf("customerName" to "联系人", "customerPost" to "职务", "customerCompany" to "公司").forEach { c.need(it.first, it.second) }
        else if (list.any { !it.has("address") }) fail("请选择收货地址")
        c.body.objs("orderList").forEach { m -> list.find { it.s("orderId") == m.s("orderId") }?.put("message", m.s("message")) }
        list.forEach { o ->
            o.put("saved", true)
            if (special) listOf("customerName", "customerPost", "customerCompany").forEach { o.put(it, c.s(it)) }
        }
        c.msg = "订单已提交"; null
    }
    signed("/api/Order/GetPayInfo") { c -> payInfo(c, "order") }
    signed("/api/Member/GetMailPayInfo") { c -> payInfo(c, "mail") }
    signed("/api/Member/AddMailOrder") { c ->
        val amount = c.body.int("amount")
        if (amount <= 0) fail("请选择套餐")
        val id = nextId("P")
        payments[id] = obj("paymentId" to id, "memberId" to c.me.s("memberId"), "kind" to "mail", "amount" to amount.toString(), "status" to "0")
        obj("orderId" to id, "paymentId" to id)
    }
    fun listOrders(c: Call, seller: Boolean): Any {
        val status = c.s("status") ?: "0"
        val list = orders.filter { o ->
            (if (seller) o.s("storeId") == (c.me.s("storeId") ?: fail("您还没有店铺")) else o.s("memberId") == c.me.s("memberId") && !o.bool("deleted")) &&
                (status == "0" || o.s("status") == status)
        }.sortedByDescending { it.s("createDate") + it.s("orderId") }
        return page(list.map { obj("orderGoods" to it.arr("goods"), "orderList" to orderInfo(it, seller)) }, c.body)
    }
    signed("/api/Order/GetOrderList") { c -> listOrders(c, false) }
    signed("/api/StoreOrder/GetOrderPageList") { c -> listOrders(c, true) }
    fun details(o: JsonObject, seller: Boolean) =
        obj("orderAddress" to addressView(o.get("address")?.asJsonObject), "orderGoods" to o.arr("goods"), "orderInfo" to orderInfo(o, seller))
    signed("/api/Order/GetOrderDetail") { c -> details(myOrder(c, c.s("id")), false) }
    signed("/api/StoreOrder/GetOrderDetail") { c ->
        val o = orders.find { it.s("orderId") == c.s("id") && it.s("storeId") == c.me.s("storeId") } ?: fail("订单不存在")
        details(o, true)
    }
    fun transition(c: Call, from: Set<String>, to: String, msg: String, act: (JsonObject) -> Unit = {}) {
        val o = myOrder(c, c.s("orderId"))
        if (o.s("status") !in from) fail("当前订单状态不能进行此操作")
        act(o); o.put("status", to); c.msg = msg
    }
    signed("/api/Order/CloseOrder") { c ->
        transition(c, setOf("10"), "60", "订单已取消") { o ->
            o.objs("goods").forEach { l -> goodsById(l.s("goodsId"))?.let { g -> takeStock(g, item(l.s("itemsId")), -l.int("quantity")) } }
            myCoupons(c.me).map { it.asJsonObject }.filter { it.s("orderId") == o.s("orderId") }.forEach { it.remove("orderId") }
        }; null
    }
    signed("/api/Order/ConfirmReceived") { c -> transition(c, setOf("30"), "40", "已确认收货"); null }
    signed("/api/Order/OrderRefund") { c -> transition(c, setOf("20", "30"), "55", "退款申请已提交") { it.put("afterSaleDesc", c.need("afterSaleDesc", "退款原因")) }; null }
    signed("/api/Order/ReturnGoods") { c -> transition(c, setOf("40"), "55", "退货申请已提交") { it.put("afterSaleDesc", c.need("afterSaleDesc", "退货原因")) }; null }
    signed("/api/Order/DelOrder") { c ->
        val o = myOrder(c, c.s("orderId"))
        if (o.s("status") !in setOf("40", "50", "56", "60")) fail("当前订单状态不能删除")
        o.put("deleted", true); c.msg = "订单已删除"; null
    }
    signed("/api/Order/CommentOrder") { c ->
        val o = myOrder(c, c.s("orderId"))
        if (o.s("status") != "40") fail("当前订单状态不能评价")
        val list = c.body.objs("goodsCommentList")
        if (list.isEmpty()) fail("请填写评价内容")
        list.forEach { e ->
            val line = o.objs("goods").find { it.s("id") == e.s("orderGoodsId") } ?: fail("订单中没有该商品")
            if (line.s("isComment") == "1") fail("该商品已评价")
            if (e.s("contents").isNullOrBlank()) fail("请填写评价内容")
            comments.add(obj("commentId" to nextId("CM"), "goodsId" to line.s("goodsId"), "memberId" to c.me.s("memberId"),
                "contents" to e.s("contents"), "pictures" to e.s("pictures")?.takeIf { it.isNotEmpty() }, "createDate" to now(),
                "isAnonymous" to (c.s("isAnonymous") == "1")))
            line.put("isComment", "1")
        }
        if (o.objs("goods").all { it.s("isComment") == "1" }) o.put("status", "50")
        c.msg = "评价成功"; null
    }
    return r
}

fun Mall.couponView(cp: JsonObject, me: JsonObject?) = cp.pick("couponId", "source", "couponType", "fillAmount", "reduceAmount",
    "startTime", "endTime", "picture", "storeId").also {
    it.put("isReceive", if (me != null && myCoupons(me).any { c -> c.asJsonObject.s("couponId") == cp.s("couponId") }) "1" else "0")
}

fun Mall.myOrder(c: Call, id: String?): JsonObject =
    orders.find { it.s("orderId") == id && it.s("memberId") == c.me.s("memberId") && !it.bool("deleted") } ?: fail("订单不存在")

/** The payment named by a payment id (= the orders' mId). */
fun Mall.myPayment(c: Call, id: String?): JsonObject {
    val pay = payments[id]
    if (pay == null || pay.s("memberId") != c.me.s("memberId")) fail("订单不存在")
    return pay
}

/** Pay information for a payment of [kind] ("order" or "mail"): an Alipay order string or WeChat pay parameters. */
fun Mall.payInfo(c: Call, kind: String): JsonObject {
    val pay = myPayment(c, c.s("paymentId"))
    if (pay.s("kind") != kind) fail("订单不存在")
    if (pay.s("kind") == "order" && orderList(pay).any { it.s("status") != "10" }) fail("订单状态已变更，无需支付")
    if (pay.s("kind") == "mail" && pay.s("status") != "0") fail("该订单已支付")
    val amount = payTotal(pay)
    val title = if (pay.s("kind") == "mail") "邮件套餐" else "商城订单"
    val d = obj("paymentCode" to pay.s("paymentId"), "title" to title, "orderAmount" to amount)
    val nonce = md5(pay.s("paymentId") + System.nanoTime()).take(16)
    val ts = (System.currentTimeMillis() / 1000).toString()
    // Both branches only copy the look of the providers' formats. The Alipay string's sign is an
    // MD5 of payment id, amount and timestamp and names no sign_type, whereas Alipay's app payment
    // signs all its parameters with the merchant's RSA key. The WeChat sign is an upper-case MD5
    // of payment id, nonce and timestamp, whereas WeChat Pay signs all app parameters, sorted,
    // together with the merchant's API key. Neither passes the provider's signature check.
    when (c.s("paymentType")) {
        "1" -> d.put("orderPayInfo", "app_id=mall-standin&method=alipay.trade.app.pay&charset=utf-8&timestamp=$ts" +
            "&biz_content={\"out_trade_no\":\"${pay.s("paymentId")}\",\"total_amount\":\"$amount\",\"subject\":\"$title\"}" +
            "&sign=" + md5(pay.s("paymentId") + amount + ts))
        "2" -> d.put("wxPayInfo", obj("appid" to "wx-mall-standin", "partnerid" to "1900000109", "prepayid" to "wx" + pay.s("paymentId") + ts,
            "package" to "Sign=WXPay", "noncestr" to nonce, "timestamp" to ts, "sign" to md5(pay.s("paymentId") + nonce + ts).uppercase()))
        else -> fail("请选择支付方式")
    }
    return d
}
