// Backend stand-in (the mall's server can't be had): an HTTP server on 127.0.0.1 that routes by path only and
// answers the app's JSON POSTs with the BaseBean envelope {"code","msg","data"}, stores uploaded images under
// /oss/<key>, and serves the H5 pages, QR images and stored pictures.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class MallServer {
    val mall = Mall.load()
    private val routes = mall.shopRoutes() + mall.memberRoutes()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var port = 0

    /** "http://127.0.0.1:PORT" once started. */
    val url: String get() = "http://127.0.0.1:$port"

    /** Binds 127.0.0.1 on [port] (0 = a free port) and starts serving. */
    fun start(port: Int = 0): MallServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex ->
            try { handle(ex) } catch (e: Exception) { e.printStackTrace() } finally { ex.close() }
        }
        s.start()
        server = s
        this.port = s.address.port
        mall.baseUrl = url
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The last SMS verification code sent to [phone] and not yet used (SMS can't be had: it is printed instead). */
    fun lastCode(phone: String): String? = synchronized(mall) { mall.codes[phone]?.first }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate { p -> p.substringBefore("=").let { URLDecoder.decode(it, "UTF-8") } to URLDecoder.decode(p.substringAfter("=", ""), "UTF-8") }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun envelope(ex: HttpExchange, code: String, msg: String?, data: Any?) {
        val o = obj("code" to code, "msg" to msg)
        if (data != null) o.add("data", jv(data))
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val method = ex.requestMethod.uppercase()
        val body = ex.requestBody.readBytes()
        synchronized(mall) {
            when {
                path.startsWith("/api/") && method == "POST" -> api(ex, path, body)
                path.startsWith("/oss/") && (method == "PUT" || method == "POST") -> {
                    val key = path.removePrefix("/oss/")
                    if (key.isEmpty() || key.contains("..")) return envelope(ex, "400", "文件名有误", null)
                    mall.files[key] = body
                    envelope(ex, "200", "上传成功", key)
                }
                method == "GET" || method == "HEAD" -> get(ex, path)
                else -> send(ex, 405, "text/plain", "method not allowed".toByteArray())
            }
        }
    }

    private fun get(ex: HttpExchange, path: String) {
        val q = query(ex)
        val key = path.removePrefix("/oss/").removePrefix("/")
        when {
            path.startsWith("/h5/") -> Pages.h5(mall, path, q)?.let { send(ex, 200, "text/html; charset=utf-8", it.toByteArray(Charsets.UTF_8)) }
                ?: send(ex, 404, "text/plain", "not found".toByteArray())
            path.startsWith("/qr/") && mall.qrTexts.containsKey(key.removePrefix("qr/").removeSuffix(".png")) ->
                send(ex, 200, "image/png", Pages.qr(mall.qrTexts[key.removePrefix("qr/").removeSuffix(".png")]!!))
            mall.files.containsKey(key) -> send(ex, 200, contentType(key), mall.files[key]!!)
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun contentType(key: String) = when (key.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        else -> "application/octet-stream"
    }

    private fun api(ex: HttpExchange, path: String, raw: ByteArray) {
        if (path == "/api/Common/UploadFile") { // raw file body; data = the stored key
            val key = "upload/" + java.util.UUID.randomUUID().toString().replace("-", "") + ".jpg"
            mall.files[key] = raw
            return envelope(ex, "200", "上传成功", key)
        }
        val route = routes[path] ?: return envelope(ex, "404", "接口不存在: $path", null)
        val text = raw.toString(Charsets.UTF_8)
        val q = query(ex)
        val code = try {
            val json = if (text.isBlank()) JsonObject() else JsonParser().parse(text).takeIf { it.isJsonObject }?.asJsonObject
                ?: throw Fail("400", "请求格式有误")
            val token = q["token"]
            val member = token?.let { mall.tokens[it] }?.let { mall.member(it) }
            if (route.signed) {
                if (member == null) throw Fail("100", "登录已失效，请重新登录")
                val prefix = token + (q["timestamp"] ?: "") + (q["nonce"] ?: "")
                val sign = q["sign"]?.lowercase()
                if (sign != md5(prefix + text) && sign != md5(prefix + json.toString())) throw Fail("101", "签名错误")
            }
            val call = Call(json, member)
            val data = route.fn(call)
            envelope(ex, "200", call.msg, data)
            "200"
        } catch (f: Fail) {
            envelope(ex, f.code, f.message, null)
            f.code
        } catch (e: com.google.gson.JsonParseException) {
            envelope(ex, "400", "请求格式有误", null)
            "400"
        } catch (e: Exception) {
            e.printStackTrace()
            envelope(ex, "500", "服务器错误: $e", null)
            "500"
        }
        println("[backend] POST $path -> $code")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = MallServer().start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
            println(server.url)
        }
    }
}
