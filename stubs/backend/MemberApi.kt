// Backend stand-in (the mall's server can't be had): account, member, address, collection, message,
// friend and team endpoints, answering the JSON bodies the app's screens send.
package backend

import com.google.gson.JsonObject
import com.netease.nimlib.sdk.ImCloud
import java.util.UUID

fun Mall.memberRoutes(): Map<String, Route> {
    val r = mutableMapOf<String, Route>()
    fun open(path: String, fn: (Call) -> Any?) { r[path] = Route(false, fn) }
    fun signed(path: String, fn: (Call) -> Any?) { r[path] = Route(true, fn) }
    fun id(c: Call) = c.me.s("memberId")
    // members are the IM cloud's users under their imId (the vendor's server holds what the backend registered)
    fun imUser(m: JsonObject) = ImCloud.putUser(m.s("imId"), m.s("nickName"), m.s("headIcon"))
    members.forEach { imUser(it) }

    // ---- account ----
    fun issue(m: JsonObject): JsonObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = m.s("memberId")!!
        return loginData(m, token)
    }
    fun checkCode(c: Call, type: Int) {
        val account = c.need("account", "手机号")
        val sent = codes[account]
        if (sent == null || sent.second != type || sent.first != c.need("code", "验证码")) fail("验证码错误")
        codes.remove(account)
    }
    open("/api/Member/Login") { c ->
        val m = memberByAccount(c.need("account", "账号")) ?: fail("账号不存在")
        if (!m.s("password").equals(c.need("password", "密码"), ignoreCase = true)) fail("账号或密码错误")
        c.s("mark")?.let { m.put("mark", it) }
        c.msg = "登录成功"; issue(m)
    }
    open("/api/Member/SendVerifyCode") { c ->
        val account = c.need("account", "手机号")
        val type = c.body.int("type")
        if (!Regex("1\\d{10}").matches(account)) fail("手机号格式不正确")
        when (type) {
            2 -> if (memberByAccount(account) != null) fail("该手机号已注册")
            1 -> if (memberByAccount(account) == null) fail("该手机号未注册")
            else -> fail("验证码类型有误")
        }
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        codes[account] = code to type
        // The code is only printed to the backend's console and no SMS goes to the phone, so
        // registration or a password reset is tested by reading the six-digit code from that
        // output.
        println("[backend] SMS code for $account (type $type): $code")
        c.msg = "验证码已发送"; null
    }
    open("/api/Member/Register") { c ->
        val account = c.need("account", "手机号")
        if (memberByAccount(account) != null) fail("该手机号已注册")
        val password = c.need("password", "密码")
        val nick = c.need("nickName", "用户名")
        checkCode(c, 2)
        val m = obj("memberId" to nextId("M"), "account" to account, "password" to password.lowercase(), "accountType" to "1",
            "nickName" to nick, "imId" to "im$account", "imToken" to UUID.randomUUID().toString().take(12),
            "headIcon" to "img/avatar_default.png", "regPlatform" to c.s("regPlatform"), "createDate" to now())
        if (!files.containsKey("img/avatar_default.png")) files["img/avatar_default.png"] = Pages.placeholder("img/avatar_default.png")
        members.add(m); imUser(m)
        c.msg = "注册成功"; issue(m)
    }
    open("/api/Member/ForgetPassword") { c ->
        val m = memberByAccount(c.need("account", "手机号")) ?: fail("该手机号未注册")
        val password = c.need("password", "密码")
        checkCode(c, 1)
        m.put("password", password.lowercase())
        tokens.values.removeIf { it == m.s("memberId") }
        c.msg = "密码已重置，请重新登录"; null
    }

    // ---- member ----
    signed("/api/Member/GetMemberInfo") { c -> userData(c.me) }
    signed("/api/Member/EditMemberInfo") { c ->
        listOf("companyName", "legalPerson", "roleName", "purchaseProducts", "address", "introduction", "information", "mainGoodsCate")
            .forEach { k -> c.s(k)?.let { c.me.put(k, it) } }
        c.s("managementModel")?.let { if (modelName(it) == null) fail("主营模式有误"); c.me.put("managementModel", it) }
        c.s("provinceId")?.let { p ->
            val city = c.s("cityId"); val district = c.s("districtId")
            if (area(city)?.s("parentId") != p || area(district)?.s("parentId") != city) fail("所在地区有误")
            c.me.put("provinceId", p); c.me.put("cityId", city); c.me.put("districtId", district)
        }
        c.msg = "资料已保存"; null
    }
    signed("/api/Member/SetMemberInterest") { c ->
        val names = c.body.strings("interestGoodsCate")
        if (names.isEmpty()) fail("请至少选择一个行业")
        c.me.put("interests", names); c.msg = "设置成功"; null
    }
    signed("/api/Member/SetHeadIcon") { c -> c.me.put("headIcon", c.need("headIcon", "头像")); imUser(c.me); c.msg = "头像已更新"; null }
    fun counts(m: JsonObject, d: JsonObject) {
        fun n(type: String) = collections.count { it.s("memberId") == m.s("memberId") && it.s("type") == type }.toString()
        d.put("goodsCollectionsNum", n("1")); d.put("storeCollectionsNum", n("2"))
        d.put("subscriptionCollectionsNum", n("3")); d.put("brochuresNum", n("4"))
    }
    signed("/api/Member/GetMemberIndex") { c ->
        userData(c.me).also { counts(c.me, it); it.put("orderGroupList", orderGroups(orders.filter { o -> o.s("memberId") == id(c) && !o.bool("deleted") })) }
    }
    signed("/api/Member/GetStoreMemberIndex") { c ->
        val st = store(c.me.s("storeId"))
        if (st == null || c.me.s("accountType") !in setOf("2", "3")) fail("您还不是商家，请先入驻")
        qrTexts["member-${id(c)}"] = Pages.desEncrypt("10,${c.me.s("imId")}")
        userData(c.me).also {
            counts(c.me, it)
            it.put("nickName", st.s("storeName")); it.put("headIcon", st.s("logo"))
            it.put("qrUrl", "$baseUrl/qr/member-${id(c)}.png")
            it.put("orderGroupList", orderGroups(orders.filter { o -> o.s("storeId") == st.s("storeId") }))
        }
    }
    signed("/api/Member/GetSetting") { obj("contactPhone" to seed.s("servicePhone")) }
    signed("/api/Member/GetMemberCard") { c ->
        val m = memberByIm(c.need("imId", "用户")) ?: fail("用户不存在")
        userData(m).also { it.put("isFriend", if (areFriends(id(c), m.s("memberId"))) 1 else 0) }
    }

    // ---- addresses ----
    fun mine(c: Call) = addresses.filter { it.s("memberId") == id(c) }
    signed("/api/Member/AddressList") { c -> mine(c).sortedByDescending { it.bool("defaults") }.map { addressView(it) } }
    signed("/api/Member/EditAddress") { c ->
        val consignee = c.need("consignee", "收货人"); val mobile = c.need("mobile", "手机号"); val detail = c.need("address", "详细地址")
        val p = c.need("provinceId", "省份"); val city = c.need("cityId", "城市"); val district = c.need("districtId", "区县")
        if (area(city)?.s("parentId") != p || area(district)?.s("parentId") != city) fail("所在地区有误")
        val editId = c.s("id")?.takeIf { it.isNotEmpty() }
        val a = if (editId != null) mine(c).find { it.s("id") == editId } ?: fail("地址不存在")
        else obj("id" to nextId("AD"), "memberId" to id(c)).also { addresses.add(it) }
        a.put("consignee", consignee); a.put("mobile", mobile); a.put("address", detail); a.put("zipCode", c.s("zipCode"))
        a.put("provinceId", p); a.put("cityId", city); a.put("districtId", district)
        val makeDefault = c.s("defaults") == "1" || mine(c).size == 1
        if (makeDefault) mine(c).forEach { it.put("defaults", false) }
        a.put("defaults", makeDefault || (a.bool("defaults")))
        c.msg = "地址已保存"; null
    }
    signed("/api/Member/DelAddress") { c ->
        val a = mine(c).find { it.s("id") == c.s("id") } ?: fail("地址不存在")
        addresses.remove(a)
        if (a.bool("defaults")) mine(c).firstOrNull()?.put("defaults", true)
        c.msg = "地址已删除"; null
    }

    // ---- collections and subscriptions ----
    signed("/api/Member/SetCollections") { c ->
        val type = c.need("type", "类型"); val header = c.need("headerId", "对象")
        when (type) {
            "1" -> goodsById(header) ?: fail("商品不存在")
            "2", "3" -> store(header) ?: fail("店铺不存在")
            else -> fail("收藏类型有误")
        }
        val old = collections.find { it.s("memberId") == id(c) && it.s("type") == type && it.s("headerId") == header }
        if (old != null) collections.remove(old)
        else collections.add(obj("id" to nextId("CL"), "memberId" to id(c), "type" to type, "headerId" to header, "createDate" to now()))
        c.msg = when (type) { "3" -> if (old == null) "订阅成功" else "已取消订阅"; else -> if (old == null) "收藏成功" else "已取消收藏" }
        null
    }
    fun collected(c: Call, type: String) = collections.filter { it.s("memberId") == id(c) && it.s("type") == type }.sortedByDescending { it.s("createDate") + it.s("id") }
    signed("/api/Member/GetCollectionsGoodsPageList") { c ->
        page(collected(c, "1").mapNotNull { col -> goodsById(col.s("headerId"))?.let { g ->
            obj("id" to col.s("id"), "headerId" to g.s("goodsId"), "name" to g.s("name"), "picture" to g.s("picture"), "salesPrice" to g.s("salesPrice"),
                "createDate" to col.s("createDate"), "storeName" to store(g.s("storeId"))?.s("storeName"), "type" to "1")
        } }, c.body)
    }
    signed("/api/Member/GetCollectionsStorePageList") { c ->
        page(collected(c, "2").mapNotNull { col -> store(col.s("headerId"))?.let { st ->
            obj("id" to col.s("id"), "headerId" to st.s("storeId"), "name" to st.s("storeName"), "logo" to st.s("logo"),
                "picture" to st.s("defaultPicture"), "createDate" to col.s("createDate"), "storeName" to st.s("storeName"), "type" to "2")
        } }, c.body)
    }
    signed("/api/Member/DelCollections") { c ->
        val col = collections.find { it.s("id") == c.s("id") && it.s("memberId") == id(c) } ?: fail("只能删除自己的收藏")
        collections.remove(col); c.msg = "已删除"; null
    }

    // ---- messages: unread counts, groups, mails, notices, subscribed articles ----
    fun received(c: Call, source: String) = messages.filter { it.s("receiverId") == id(c) && it.s("source") == source }
    fun subscribedArticles(c: Call) = articles.filter { a -> isCollected(c.me, "3", a.s("storeId")) }
    fun unreadArticles(c: Call) = subscribedArticles(c).filter { a -> a.s("articleId") !in c.me.strings("readArticles") }
    fun sender(id: String?) = member(id)?.let { it.s("nickName") to it.s("headIcon") } ?: ("平台通知" to "img/system.png")
    signed("/api/Message/GetMessage") { c ->
        obj("article" to unreadArticles(c).size, "mail" to received(c, "10").count { it.s("isRead") == "0" },
            "notice" to received(c, "20").count { it.s("isRead") == "0" })
    }
    signed("/api/Message/GetMessageGroupList") { c ->
        val source = c.need("source", "消息类型")
        if (source == "30") {
            val unread = unreadArticles(c)
            subscribedArticles(c).groupBy { it.s("storeId") }.map { (storeId, list) ->
                val st = store(storeId)!!; val last = list.maxByOrNull { it.s("createDate")!! }!!
                obj("num" to unread.count { it.s("storeId") == storeId }, "headIcon" to st.s("logo"), "name" to st.s("storeName"),
                    "title" to last.s("title"), "createDate" to last.s("createDate"), "sendId" to storeId)
            }.sortedByDescending { it.s("createDate") }
        } else received(c, source).groupBy { it.s("sendId") }.map { (sendId, list) ->
            val last = list.maxByOrNull { it.s("createDate")!! }!!; val (name, icon) = sender(sendId)
            obj("num" to list.count { it.s("isRead") == "0" }, "headIcon" to icon, "name" to name, "title" to last.s("title"),
                "createDate" to last.s("createDate"), "sendId" to sendId)
        }.sortedByDescending { it.s("createDate") }
    }
    signed("/api/Message/SetArticleRead") { c ->
        val read = c.me.arr("readArticles")
        articles.filter { it.s("storeId") == c.s("sendId") && read.none { r -> r.asString == it.s("articleId") } }.forEach { read.add(it.s("articleId")) }
        null
    }
    signed("/api/Message/GetArticlePageList") { c ->
        val list = articles.filter { it.s("storeId") == c.need("sendId", "店铺") }.sortedByDescending { it.s("createDate") }
        page(list.groupBy { it.s("createDate")!!.take(10) }.map { (day, l) ->
            obj("createDate" to day, "id" to "${c.s("sendId")}-$day", "articleList" to l.map { a ->
                a.pick("articleId", "type", "goodsId", "storeId", "picture", "title", "createDate").also {
                    it.put("code", a.s("articleId")); it.put("url", "h5/index/article.html?id=${a.s("articleId")}")
                }
            })
        }, c.body)
    }
    fun notice(m: JsonObject) = m.pick("contents", "createDate", "id", "isRead", "pictures", "sendId", "source", "title").also {
        it.put("relationId", m.s("id")); it.put("sendHeadIcon", sender(m.s("sendId")).second)
    }
    signed("/api/Message/GetMessagePageList") { c ->
        page(received(c, c.s("source") ?: "10").filter { it.s("sendId") == c.s("sendId") }.sortedByDescending { it.s("createDate") + it.s("id") }
            .map { notice(it) }, c.body)
    }
    fun myMessages(c: Call) = c.body.strings("idList").map { i -> messages.find { it.s("id") == i && it.s("receiverId") == id(c) } ?: fail("消息不存在") }
    signed("/api/Message/SetMessageRead") { c -> myMessages(c).forEach { it.put("isRead", "1") }; null }
    signed("/api/Message/DelMessage") { c -> messages.removeAll(myMessages(c)); c.msg = "已删除"; null }
    signed("/api/Message/GetMessageInfo") { c ->
        notice(messages.find { it.s("id") == c.s("id") && it.s("receiverId") == id(c) } ?: fail("消息不存在"))
    }
    signed("/api/Message/SendMail") { c ->
        val to = c.body.strings("acceptIdList").map { member(it) ?: fail("收件人不存在") }
        if (to.isEmpty()) fail("请选择收件人")
        val title = c.need("title", "标题"); val contents = c.need("contents", "内容")
        val pictures = c.body.get("picturesList")?.takeIf { it.isJsonArray }?.let { c.body.strings("picturesList") } ?: emptyList()
        to.forEach { m ->
            messages.add(obj("id" to nextId("MS"), "source" to "10", "sendId" to id(c), "receiverId" to m.s("memberId"), "title" to title,
                "contents" to contents, "pictures" to pictures.joinToString(",").ifEmpty { null }, "createDate" to now(), "isRead" to "0"))
        }
        c.msg = "邮件已发送"; null
    }

    // ---- friends ----
    signed("/api/Message/GetAddressBookList") { c ->
        friends.filter { id(c) in it }.mapNotNull { p -> member(p.first { it != id(c) }) }.sortedBy { it.s("nickName") }.map { contact(it) }
    }
    signed("/api/Message/SearchMemberList") { c ->
        val kw = c.need("keyword", "关键字")
        members.filter { it.s("memberId") != id(c) && (it.s("account")!!.contains(kw) || it.s("nickName")?.contains(kw) == true) }.map { contact(it) }
    }
    signed("/api/Message/AddFriend") { c ->
        val other = memberByIm(c.need("imId", "用户")) ?: fail("用户不存在")
        val oid = other.s("memberId")
        if (oid == id(c)) fail("不能添加自己为好友")
        if (areFriends(id(c), oid)) fail("你们已经是好友了")
        val theirs = friendRequests.find { it.s("from") == oid && it.s("to") == id(c) && it.s("status") == "0" }
        if (theirs != null) {
            theirs.put("status", "1"); friends.add(setOf(id(c)!!, oid!!)); c.msg = "已添加好友"
        } else {
            friendRequests.removeIf { it.s("from") == id(c) && it.s("to") == oid }
            friendRequests.add(obj("id" to nextId("FR"), "from" to id(c), "to" to oid, "status" to "0", "createDate" to now()))
            c.msg = "好友申请已发送"
        }
        null
    }
    signed("/api/Message/DelFriend") { c ->
        val other = memberByIm(c.need("imId", "用户")) ?: fail("用户不存在")
        if (!friends.remove(setOf(id(c), other.s("memberId")))) fail("你们还不是好友")
        c.msg = "已删除好友"; null
    }
    signed("/api/Message/NewFriendList") { c ->
        friendRequests.filter { it.s("to") == id(c) || it.s("from") == id(c) }.sortedByDescending { it.s("createDate") + it.s("id") }.mapNotNull { q ->
            val mineSent = q.s("from") == id(c)
            val other = member(if (mineSent) q.s("to") else q.s("from")) ?: return@mapNotNull null
            val accepted = q.s("status") == "1"
            obj("id" to q.s("id"), "account" to other.s("account"), "headIcon" to other.s("headIcon"), "imId" to other.s("imId"),
                "memberId" to other.s("memberId"), "nickName" to other.s("nickName"), "isOneself" to if (mineSent) "1" else "0",
                "status" to q.s("status"), "statusName" to if (accepted) "已添加" else if (mineSent) "等待验证" else "接受")
        }
    }
    signed("/api/Message/ProcessFriend") { c ->
        val other = memberByIm(c.need("imId", "用户")) ?: fail("用户不存在")
        val q = friendRequests.find { it.s("from") == other.s("memberId") && it.s("to") == id(c) && it.s("status") == "0" } ?: fail("好友申请不存在")
        if (c.s("status") == "1") { q.put("status", "1"); friends.add(setOf(id(c)!!, other.s("memberId")!!)); c.msg = "已添加好友" }
        else { friendRequests.remove(q); c.msg = "已拒绝" }
        null
    }

    // ---- teams ----
    fun team(c: Call) = teams.find { it.s("tid") == c.s("tid") && id(c) in it.strings("members").mapNotNull { im -> memberByIm(im)?.s("memberId") } }
        ?: fail("群不存在或你已不在群中")
    fun imIds(c: Call) = c.body.strings("members").onEach { memberByIm(it) ?: fail("用户不存在") }
    signed("/api/Message/CreateTeam") { c ->
        val others = imIds(c)
        if (others.isEmpty()) fail("请选择群成员")
        val t = obj("tid" to nextId("T"), "tname" to (c.s("tname")?.takeIf { it.isNotBlank() } ?: "群聊"), "owner" to id(c),
            "members" to (listOf(c.me.s("imId")!!) + others).distinct(), "createDate" to now())
        teams.add(t); c.msg = "群已创建"
        ImCloud.createTeam(t.s("tid"), t.s("tname"), c.me.s("imId"), others)
        obj("tid" to t.s("tid"))
    }
    signed("/api/Message/UpdateTeam") { c ->
        val t = team(c); t.put("tname", c.need("tname", "群名称")); ImCloud.renameTeam(t.s("tid"), c.me.s("imId"), t.s("tname"))
        c.msg = "群名称已修改"; null
    }
    signed("/api/Message/QuitTeam") { c ->
        val t = team(c)
        if (t.s("owner") == id(c)) { teams.remove(t); ImCloud.dismissTeam(t.s("tid"), c.me.s("imId")); c.msg = "群已解散" }
        else { t.put("members", t.strings("members") - c.me.s("imId")!!); ImCloud.quitTeam(t.s("tid"), c.me.s("imId")); c.msg = "已退出群聊" }
        null
    }
    signed("/api/Message/AddTeamUser") { c ->
        val t = team(c); val add = imIds(c); t.put("members", (t.strings("members") + add).distinct())
        ImCloud.addMembers(t.s("tid"), c.me.s("imId"), add); c.msg = "已邀请"; null
    }
    signed("/api/Message/DelTeamUser") { c ->
        val t = team(c)
        if (t.s("owner") != id(c)) fail("只有群主可以移除成员")
        val out = imIds(c).toSet() - c.me.s("imId")!!
        t.put("members", t.strings("members") - out); ImCloud.removeMembers(t.s("tid"), c.me.s("imId"), out.toList()); c.msg = "已移除"; null
    }
    return r
}
