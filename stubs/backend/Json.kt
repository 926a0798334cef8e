// Backend stand-in (the mall's server can't be had): small Gson helpers the stand-in's handlers share.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/** A request the server refuses: answered as {"code": code, "msg": message}. */
class Fail(val code: String, message: String) : Exception(message)

fun fail(message: String): Nothing = throw Fail("400", message)

/** The value as text (numbers and booleans too); null when absent or JSON null. */
fun JsonObject.s(key: String): String? {
    val e = get(key) ?: return null
    if (e.isJsonNull) return null
    return if (e.isJsonPrimitive) e.asString else e.toString()
}

fun JsonObject.int(key: String, def: Int = 0): Int = s(key)?.trim()?.toBigDecimalOrNull()?.toInt() ?: def

fun JsonObject.bool(key: String): Boolean = s(key).let { it == "true" || it == "1" }

fun JsonObject.arr(key: String): JsonArray {
    val e = get(key)
    if (e != null && e.isJsonArray) return e.asJsonArray
    return JsonArray().also { add(key, it) }
}

fun JsonObject.objs(key: String): List<JsonObject> = arr(key).filter { it.isJsonObject }.map { it.asJsonObject }

fun JsonObject.strings(key: String): List<String> =
    arr(key).filter { !it.isJsonNull }.map { if (it.isJsonPrimitive) it.asString else it.toString() }

fun jv(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> if (x != null) o.add(k.toString(), jv(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(jv(it)) } }
    else -> JsonPrimitive(v.toString())
}

/** A JSON object of the non-null pairs. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
    val o = JsonObject()
    pairs.forEach { (k, v) -> if (v != null) o.add(k, jv(v)) }
    return o
}

fun JsonObject.put(key: String, v: Any?) {
    if (v == null) remove(key) else add(key, jv(v))
}

/** A copy of the listed keys that are present. */
fun JsonObject.pick(vararg keys: String): JsonObject {
    val o = JsonObject()
    keys.forEach { k -> get(k)?.let { if (!it.isJsonNull) o.add(k, it.deepCopy()) } }
    return o
}

fun dec(s: String?): BigDecimal = s?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

fun money(x: BigDecimal): String = x.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** One page of a list as DefaultPageBean: {totalCount, items}; page 0 counts as page 1. */
fun page(list: List<JsonElement>, req: JsonObject): JsonObject {
    val size = req.int("pageSize", 10).let { if (it <= 0) 10 else it }
    val p = req.int("page", 1).let { if (it <= 0) 1 else it }
    val from = ((p - 1) * size).coerceAtMost(list.size)
    return obj("totalCount" to list.size.toString(), "items" to list.subList(from, (from + size).coerceAtMost(list.size)))
}
