// Backend stand-in (the mall's server can't be had): the in-memory store, seeded from /backend/data.json,
// and the views of it that the app's beans read.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.security.MessageDigest

fun md5(s: String): String =
    MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

class Mall(val seed: JsonObject) {
    /** Base URL of the server, for links the app loads as they are (QR images). */
    var baseUrl = "http://127.0.0.1"
    private var seq = 1000
    fun nextId(prefix: String) = prefix + (++seq)

    val members = seed.objs("members").toMutableList()
    val stores = seed.objs("stores")
    val goods = seed.objs("goods")
    val categories = seed.objs("categories")
    val promotionCategories = seed.objs("promotionCategories")
    val coupons = seed.objs("coupons")
    val articles = seed.objs("articles")
    val brochures = seed.objs("brochures")
    val addresses = mutableListOf<JsonObject>()
    val collections = mutableListOf<JsonObject>()   // type 1 goods, 2 store, 3 subscription, 4 brochure
    val friends = mutableSetOf<Set<String>>()        // pairs of memberIds
    val friendRequests = mutableListOf<JsonObject>()
    val teams = mutableListOf<JsonObject>()
    val messages = mutableListOf<JsonObject>()
    val comments = mutableListOf<JsonObject>()
    val orders = mutableListOf<JsonObject>()
    val payments = mutableMapOf<String, JsonObject>()
    val views = mutableListOf<Pair<String, String>>() // goodsId to time, newest last
    val tokens = mutableMapOf<String, String>()      // token to memberId
    val codes = mutableMapOf<String, Pair<String, Int>>() // phone to (code, type)
    val files = mutableMapOf<String, ByteArray>()
    val qrTexts = mutableMapOf<String, String>()
    private val areaById = mutableMapOf<String, JsonObject>()
    private val cateById = mutableMapOf<String, JsonObject>()
    private val promoById = mutableMapOf<String, JsonObject>()

    init {
        fun index(list: List<JsonObject>, key: String, map: MutableMap<String, JsonObject>, parent: String?, level: Int) {
            list.forEach {
                map[it.s(key)!!] = it
                it.put("parentId", parent ?: "0")
                it.put("levels", level.toString())
                index(it.objs("children"), key, map, it.s(key), level + 1)
            }
        }
        index(seed.objs("areas"), "areaId", areaById, null, 1)
        index(categories, "goodsCateId", cateById, null, 1)
        index(promotionCategories, "promotionCateId", promoById, null, 1)
        seed.objs("addresses").forEach { addresses.add(it.deepCopy().also { a -> a.put("id", nextId("AD")) }) }
        seed.arr("friends").forEach { p -> friends.add(p.asJsonArray.map { it.asString }.toSet()) }
        seed.objs("friendRequests").forEach {
            friendRequests.add(obj("id" to nextId("FR"), "from" to it.s("from"), "to" to it.s("to"), "status" to "0", "createDate" to now()))
        }
        seed.arr("subscriptions").forEach { p ->
            val (m, st) = p.asJsonArray.map { it.asString }
            collections.add(obj("id" to nextId("CL"), "memberId" to m, "type" to "3", "headerId" to st, "createDate" to now()))
        }
        seed.objs("messages").forEach { messages.add(it.deepCopy().also { m -> m.put("id", nextId("MS")); m.put("isRead", "0") }) }
        seed.objs("comments").forEach { comments.add(it.deepCopy().also { c -> c.put("commentId", nextId("CM")) }) }
        seed.objs("orders").forEach { o ->
            val me = member(o.s("memberId"))!!
            val lines = o.objs("lines").map { Line(goodsOfItem(it.s("itemsId")), it.s("itemsId"), it.int("quantity")) }
            val pay = createOrders(me, lines, null)
            orderList(pay).forEach { it.put("status", o.s("status")); it.put("saved", true) }
        }
        // every image key the seed names gets a plain placeholder picture
        fun walk(e: com.google.gson.JsonElement) {
            when {
                e.isJsonObject -> e.asJsonObject.entrySet().forEach { walk(it.value) }
                e.isJsonArray -> e.asJsonArray.forEach { walk(it) }
                e.isJsonPrimitive && e.asJsonPrimitive.isString -> e.asString.split(",").forEach {
                    if (it.startsWith("img/")) files.getOrPut(it) { Pages.placeholder(it) }
                }
            }
        }
        walk(seed)
    }

    // ---- look-ups ----
    fun member(id: String?) = members.find { it.s("memberId") == id }
    fun memberByAccount(a: String?) = members.find { it.s("account") == a }
    fun memberByIm(im: String?) = members.find { it.s("imId") == im }
    fun store(id: String?) = stores.find { it.s("storeId") == id }
    fun goodsById(id: String?) = goods.find { it.s("goodsId") == id }
    fun item(id: String?) = goods.flatMap { it.objs("items") }.find { it.s("itemsId") == id }
    fun goodsOfItem(id: String?) = goods.find { g -> g.objs("items").any { it.s("itemsId") == id } } ?: goodsById(id) ?: fail("商品不存在")
    fun area(id: String?) = areaById[id]
    fun areaName(id: String?) = areaById[id]?.s("areaName")
    fun cate(id: String?) = cateById[id]
    fun promo(id: String?) = promoById[id]
    fun areas(): List<JsonObject> = seed.objs("areas")
    fun ownerOf(store: JsonObject) = member(store.s("memberId"))

    /** True when category [id] is [ancestor] or lies below it. */
    fun cateUnder(id: String?, ancestor: String?, byId: (String?) -> JsonObject? = ::cate): Boolean {
        var c = byId(id)
        while (c != null) {
            if (c.s(if (c.has("goodsCateId")) "goodsCateId" else "promotionCateId") == ancestor) return true
            c = byId(c.s("parentId"))
        }
        return false
    }

    // ---- goods ----
    fun seatsTaken(g: JsonObject, areaId: String?): Set<String> = orders
        .filter { it.s("goodsId") == g.s("goodsId") && it.s("boothId") == areaId && it.s("status") != "60" }
        .flatMap { it.strings("boothValueList") }.toSet()

    fun stock(g: JsonObject, it: JsonObject?): Int = when {
        it != null && it.has("seats") -> it.strings("seats").size - seatsTaken(g, it.s("attributeIds")).size
        it != null -> it.int("stockQuantity")
        g.has("quantity") -> g.int("quantity")
        else -> g.objs("items").sumOf { stock(g, it) }
    }

    fun takeStock(g: JsonObject, it: JsonObject?, n: Int) {
        when {
            it != null && it.has("stockQuantity") -> it.put("stockQuantity", it.int("stockQuantity") - n)
            it == null && g.has("quantity") -> g.put("quantity", g.int("quantity") - n)
        }
        g.put("salesQuantity", g.int("salesQuantity") + n)
    }

    /** Unit price: tiered by quantity for goods with price tiers, else the variant's or the goods' price. */
    fun unitPrice(g: JsonObject, it: JsonObject?, qty: Int): BigDecimal = when {
        g.has("beAQuantity") -> when {
            qty >= g.int("maxQuantity") -> dec(g.s("minPrice"))
            qty >= g.int("beAQuantity") -> dec(g.s("bePrice"))
            else -> dec(g.s("maxPrice"))
        }
        else -> dec(it?.s("salesPrice") ?: g.s("salesPrice"))
    }

    fun attributeText(g: JsonObject, it: JsonObject?): String {
        if (it == null) return ""
        it.s("attributeText")?.let { t -> return t }
        val ids = it.s("attributeIds")?.split(",") ?: return ""
        return g.objs("attributes").flatMap { a -> a.arr("values").map { v -> v.asJsonArray } }
            .filter { v -> v[0].asString in ids }.joinToString(" ") { v -> v[1].asString }
    }

    /** Commodity (list item) view of a goods. */
    fun commodity(g: JsonObject) = g.pick("goodsId", "cateId", "code", "picture", "name", "unit", "isNoReason", "salesModel",
        "freightAmount", "brandId", "originalPrice", "salesPrice", "storeId").also {
        it.put("client", "1"); it.put("sku", g.s("code")); it.put("freightType", if (dec(g.s("freightAmount")).signum() > 0) "1" else "0")
        it.put("whetherStock", "1"); it.put("salesTime", g.s("createDate")); it.put("enabledMark", "1")
        it.put("quantity", stock(g, null).toString()); it.put("salesQuantity", g.int("salesQuantity").toString())
    }

    fun shareUrl(g: JsonObject) = "http://mall.example/h5/index/store/special_sale_detail.html?goodsId=${g.s("goodsId")}"

    fun isCollected(me: JsonObject?, type: String, headerId: String?) =
        me != null && collections.any { it.s("memberId") == me.s("memberId") && it.s("type") == type && it.s("headerId") == headerId }

    fun commentView(c: JsonObject): JsonObject {
        val m = member(c.s("memberId"))
        val anonymous = c.bool("isAnonymous")
        return c.pick("commentId", "contents", "createDate", "pictures", "memberId").also {
            it.put("createDateStr", c.s("createDate")?.take(10))
            it.put("nickName", if (anonymous) "匿名用户" else m?.s("nickName"))
            it.put("headIcon", if (anonymous) null else m?.s("headIcon"))
        }
    }

    // ---- stores ----
    fun storeItem(st: JsonObject, me: JsonObject?, type: String = "2") = st.pick("storeId", "storeType", "storeName", "logo", "defaultPicture").also {
        val own = goods.filter { g -> g.s("storeId") == st.s("storeId") }
        it.put("isCollection", if (isCollected(me, type, st.s("storeId"))) "1" else "0")
        it.put("goodsNum", own.size.toString())
        it.put("newGoodsNum", newGoods(own).size.toString())
        it.put("collectionNum", collections.count { c -> c.s("type") == "2" && c.s("headerId") == st.s("storeId") }.toString())
    }

    /** Goods listed within 30 days of the store's newest listing. */
    fun newGoods(own: List<JsonObject>): List<JsonObject> {
        val newest = own.mapNotNull { it.s("createDate") }.maxOrNull() ?: return emptyList()
        val limit = java.time.LocalDateTime.parse(newest.replace(' ', 'T')).minusDays(30).toString().replace('T', ' ')
        return own.filter { (it.s("createDate") ?: "") >= limit }
    }

    fun storeDetails(st: JsonObject, me: JsonObject?): JsonObject {
        val d = st.pick("storeId", "storeType", "storeName", "companyName", "legalPerson", "phone", "address", "logo", "banner",
            "gender", "roleName", "salesProducts", "purchaseProducts", "managementModel", "introduction", "information", "memberId")
        val id = st.s("storeId")
        val own = goods.filter { it.s("storeId") == id }
        d.put("province", areaName(st.s("provinceId"))); d.put("city", areaName(st.s("cityId"))); d.put("district", areaName(st.s("districtId")))
        d.put("goodsNum", own.size.toString()); d.put("newGoodsNum", newGoods(own).size.toString())
        d.put("collectionNum", collections.count { it.s("type") == "2" && it.s("headerId") == id })
        d.put("subscriptionNum", collections.count { it.s("type") == "3" && it.s("headerId") == id })
        d.put("isCollection", if (isCollected(me, "2", id)) "1" else "0")
        d.put("isSubscription", if (isCollected(me, "3", id)) "1" else "0")
        d.put("shareUrl", "http://mall.example/h5/index/store/shop_index.html?storeId=$id")
        if (st.bool("hasVr")) d.put("vrUrl", "http://mall.example/h5/index/vr.html?storeId=$id")
        d.put("managementModelName", modelName(st.s("managementModel")))
        d.put("storeGoodsCate", own.mapNotNull { cate(it.s("cateId"))?.s("name") }.distinct().joinToString("、"))
        d.put("imId", ownerOf(st)?.s("imId"))
        return d
    }

    fun modelName(m: String?) = m?.toIntOrNull()?.let { seed.strings("managementModels").getOrNull(it - 1) }

    // ---- members ----
    fun loginData(m: JsonObject, token: String) = m.pick("account", "headIcon", "imId", "imToken", "nickName", "storeId").also {
        it.put("storeType", store(m.s("storeId"))?.s("storeType"))
        it.put("isSubscription", if (collections.any { c -> c.s("memberId") == m.s("memberId") && c.s("type") == "3" }) "1" else "0")
        it.put("token", token)
    }

    fun userData(m: JsonObject) = m.pick("roleName", "storeId", "headIcon", "nickName", "realName", "account", "companyName",
        "managementModel", "purchaseProducts", "legalPerson", "accountType", "address", "cityId", "districtId", "provinceId",
        "email", "gender", "imId", "information", "introduction", "mainGoodsCate").also {
        it.put("memberID", m.s("memberId")); it.put("phone", m.s("account")); it.put("isAuth", "1")
        it.put("province", areaName(m.s("provinceId"))); it.put("city", areaName(m.s("cityId"))); it.put("district", areaName(m.s("districtId")))
        it.put("managementModelName", modelName(m.s("managementModel")))
        it.put("storeName", store(m.s("storeId"))?.s("storeName") ?: m.s("companyName"))
        it.put("storeType", store(m.s("storeId"))?.s("storeType"))
    }

    fun contact(m: JsonObject) = m.pick("nickName", "headIcon", "realName", "imId", "account", "memberId").also {
        it.put("address", (areaName(m.s("provinceId")) ?: "") + (areaName(m.s("cityId")) ?: ""))
    }

    fun areFriends(a: String?, b: String?) = a != null && b != null && setOf(a, b) in friends

    // ---- orders ----
    class Line(val goods: JsonObject, val itemsId: String?, val quantity: Int, val cartsId: String? = null)

    fun orderList(pay: JsonObject) = pay.strings("orderIds").mapNotNull { id -> orders.find { it.s("orderId") == id } }

    /** Creates one order per store under one payment; the stock is taken at once. */
    fun createOrders(me: JsonObject, lines: List<Line>, booth: JsonObject?): JsonObject {
        if (lines.isEmpty()) fail("请选择商品")
        val payId = nextId("P")
        val address = addresses.filter { it.s("memberId") == me.s("memberId") }.sortedByDescending { it.bool("defaults") }.firstOrNull()
        lines.forEach { l ->
            val it = item(l.itemsId)
            if (l.quantity <= 0) fail("购买数量有误")
            if (booth == null && stock(l.goods, it) < l.quantity) fail("${l.goods.s("name")} 库存不足")
        }
        val ids = lines.groupBy { it.goods.s("storeId") }.map { (storeId, ls) ->
            val o = obj("orderId" to nextId("O"), "mId" to payId, "code" to "NO" + System.currentTimeMillis() + seq,
                "memberId" to me.s("memberId"), "storeId" to storeId, "salesModel" to ls[0].goods.s("salesModel"),
                "status" to "10", "createDate" to now(), "goodsId" to ls[0].goods.s("goodsId"))
            if (address != null) o.add("address", address.deepCopy())
            o.put("goods", ls.map { l ->
                val it = item(l.itemsId)
                takeStock(l.goods, it, l.quantity)
                obj("id" to nextId("OG"), "goodsId" to l.goods.s("goodsId"), "itemsId" to l.itemsId, "goodsName" to l.goods.s("name"),
                    "picture" to (it?.s("picture") ?: l.goods.s("picture")), "attributeText" to attributeText(l.goods, it),
                    "price" to money(unitPrice(l.goods, it, l.quantity)), "quantity" to l.quantity.toString(), "isComment" to "0")
            })
            val model = o.s("salesModel")
            o.put("expressFee", if (model == "4" || model == "5") "0.00" else money(ls.maxOf { dec(it.goods.s("freightAmount")) }))
            if (booth != null) booth.entrySet().forEach { (k, v) -> o.add(k, v) }
            if (model == "4" || model == "5") {
                val trade = (10000000 + (Math.random() * 89999999).toInt()).toString()
                o.put("tradeCode", trade); qrTexts[trade] = trade
                o.put("qrUrl", "$baseUrl/qr/$trade.png")
            }
            amounts(o); orders.add(o)
            o.s("orderId")
        }
        val pay = obj("paymentId" to payId, "memberId" to me.s("memberId"), "kind" to "order", "orderIds" to ids)
        payments[payId] = pay
        return pay
    }

    /** Recomputes an order's amounts from its goods, freight and coupons. */
    fun amounts(o: JsonObject) {
        val goodsAmount = o.objs("goods").fold(BigDecimal.ZERO) { s, g -> s + dec(g.s("price")) * dec(g.s("quantity")) }
        val payable = goodsAmount + dec(o.s("expressFee"))
        val real = (payable - dec(o.s("couponAmount")) - dec(o.s("platformCouponAmount"))).max(BigDecimal.ZERO)
        o.put("goodsAmount", money(goodsAmount)); o.put("payableAmount", money(payable))
        o.put("orderAmount", money(real)); o.put("realAmount", money(real))
    }

    fun payTotal(pay: JsonObject): String = when (pay.s("kind")) {
        "mail" -> money(dec(pay.s("amount")))
        else -> money(orderList(pay).fold(BigDecimal.ZERO) { s, o -> s + dec(o.s("orderAmount")) })
    }

    /** OrderBean.OrderInfo / OrderDetailsBean.OrderInfo view; the chat partner is the seller for buyers and the buyer for sellers. */
    fun orderInfo(o: JsonObject, sellerView: Boolean): JsonObject {
        val st = store(o.s("storeId"))
        val buyer = member(o.s("memberId"))
        val d = o.pick("code", "couponId", "createDate", "expressFee", "mId", "memberId", "message", "orderAmount", "orderId", "platformCouponId",
            "qrUrl", "realAmount", "remark", "salesModel", "status", "storeId", "tradeCode", "invoiceTitle", "couponAmount", "platformCouponAmount")
        d.put("mid", o.s("mId")); d.put("isInvoice", if (o.has("invoice")) "1" else "0")
        d.put("invoiceTaxes", "0.00")
        d.put("storeLogo", st?.s("logo")); d.put("storeName", st?.s("storeName"))
        d.put("headIcon", buyer?.s("headIcon")); d.put("nickName", buyer?.s("nickName"))
        d.put("imId", if (sellerView) buyer?.s("imId") else st?.let { ownerOf(it) }?.s("imId"))
        d.put("quantity", o.objs("goods").sumOf { it.int("quantity") }.toString())
        d.put("expressStatus", if (o.s("status") == "30" || o.s("status") == "40" || o.s("status") == "50") "1" else "0")
        return d
    }

    fun addressView(a: JsonObject?) = a?.pick("id", "consignee", "mobile", "address", "telephone", "zipCode", "defaults",
        "provinceId", "cityId", "districtId")?.also {
        it.put("defaults", a.bool("defaults"))
        it.put("province", areaName(a.s("provinceId"))); it.put("city", areaName(a.s("cityId"))); it.put("district", areaName(a.s("districtId")))
    }

    /** Order counts by status for the "mine" page badges. */
    fun orderGroups(list: List<JsonObject>) = listOf("10", "20", "30", "40", "55").map { st ->
        obj("status" to st, "qty" to list.count { it.s("status") == st })
    }

    fun myCoupons(me: JsonObject): JsonArray = me.arr("coupons")

    companion object {
        fun load(): Mall {
            val text = Mall::class.java.getResourceAsStream("/backend/data.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: error("/backend/data.json not on the classpath")
            return Mall(JsonParser().parse(text).asJsonObject)
        }
    }
}
