// Backend stand-in (the mall's server can't be had): the plain H5 pages the app opens in its WebView,
// placeholder pictures for the seeded image keys, and QR code images.
package backend

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.imageio.ImageIO

object Pages {
    private fun png(img: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()

    /** A plain one-colour picture; the colour follows the key, so different pictures tell apart. */
    fun placeholder(key: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.getHSBColor((key.hashCode() and 0xffff) / 65535f, 0.45f, 0.85f)
        g.fillRect(0, 0, 96, 96)
        g.dispose()
        return png(img)
    }

    fun qr(text: String): ByteArray {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m.get(x, y)) 0x000000 else 0xffffff)
        return png(img)
    }

    /** The QR payload QrCodeResultUI decrypts: DES (ECB, PKCS5 padding) with the app's key, Base64 text. */
    fun desEncrypt(text: String): String {
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec("CHANGEME".toByteArray()))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    private fun esc(s: String?) = (s ?: "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun html(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>$body</body></html>"

    /** The page for an /h5/ path, or null when there is none. */
    fun h5(mall: Mall, path: String, q: Map<String, String>): String? = when (path) {
        "/h5/index/zhan/index.html" -> seatMap(mall, q)
        "/h5/index/store/special_sale_detail.html" -> mall.goodsById(q["goodsId"])?.let { g ->
            html(g.s("name")!!, "<p>价格：¥${esc(g.s("salesPrice"))}（原价 ¥${esc(g.s("originalPrice"))}）</p>" +
                "<p>店铺：<a href=\"/h5/index/store/shop_index.html?storeId=${esc(g.s("storeId"))}\">${esc(mall.store(g.s("storeId"))?.s("storeName"))}</a></p>" +
                (g.s("appContents") ?: ""))
        }
        "/h5/index/store/shop_index.html" -> mall.store(q["storeId"])?.let { st ->
            html(st.s("storeName")!!, "<p>${esc(st.s("introduction"))}</p><ul>" + mall.goods.filter { it.s("storeId") == st.s("storeId") }
                .joinToString("") { "<li><a href=\"/h5/index/store/special_sale_detail.html?goodsId=${esc(it.s("goodsId"))}\">${esc(it.s("name"))}</a></li>" } + "</ul>")
        }
        "/h5/index/article.html" -> mall.articles.find { it.s("articleId") == q["id"] }?.let { a ->
            html(a.s("title")!!, "<p>${esc(a.s("createDate"))} · ${esc(mall.store(a.s("storeId"))?.s("storeName"))}</p>" +
                "<img src=\"/${esc(a.s("picture"))}\" alt=\"\">")
        }
        "/h5/index/brochure.html" -> mall.brochures.find { it.s("brochureId") == q["id"] }?.let { b ->
            html(b.s("title")!!, "<p>${esc(mall.store(b.s("storeId"))?.s("storeName"))}</p><img src=\"/${esc(b.s("picture"))}\" alt=\"\">")
        }
        "/h5/index/activity.html" -> mall.seed.objs("banners").find { it.s("bannerId") == q["id"] }?.let { b ->
            html(b.s("title")!!, "<img src=\"/${esc(b.s("picture"))}\" alt=\"\">")
        }
        "/h5/index/vr.html" -> mall.store(q["storeId"])?.takeIf { it.bool("hasVr") }?.let { st ->
            html(st.s("storeName") + " VR", "<p>全景展厅</p><img src=\"/${esc(st.s("banner"))}\" alt=\"\">")
        }
        else -> null
    }

    /**
     * Booth seat map of one area (quattributeIds = the area's attributeIds). A free seat links back to this page with the
     * seat added to or removed from the choice (id); the confirm link goes to special_sale_detail.html with
     * boothValueList and num, which BoothSelectUI intercepts.
     */
    private fun seatMap(mall: Mall, q: Map<String, String>): String? {
        val g = mall.goodsById(q["goodsId"]) ?: return null
        val areaId = q["quattributeIds"]
        val area = g.objs("items").find { it.s("attributeIds") == areaId } ?: return null
        val taken = mall.seatsTaken(g, areaId)
        val chosen = (q["id"] ?: "").split(",").filter { it.isNotEmpty() && it in area.strings("seats") && it !in taken }
        val base = "/h5/index/zhan/index.html?goodsId=${g.s("goodsId")}&storeId=${g.s("storeId")}&quattributeIds=$areaId"
        val seats = area.strings("seats").joinToString("") { seat ->
            when {
                seat in taken -> "<li class=\"sold\">$seat 已售</li>"
                else -> {
                    val next = if (seat in chosen) chosen - seat else chosen + seat
                    val link = if (next.isEmpty()) base else "$base&id=${next.joinToString(",")}"
                    "<li class=\"${if (seat in chosen) "chosen" else "free"}\"><a href=\"$link\">$seat${if (seat in chosen) " 已选" else " 可选"}</a></li>"
                }
            }
        }
        val confirm = if (chosen.isEmpty()) "<p>请点击可选展位</p>" else
            "<p><a id=\"confirm\" href=\"/h5/index/store/special_sale_detail.html?goodsId=${g.s("goodsId")}&storeId=${g.s("storeId")}" +
                "&quattributeIds=$areaId&boothValueList=${chosen.joinToString(",")}&num=${chosen.size}\">确定（已选${chosen.size}个）</a></p>"
        return html("${g.s("name")} ${area.s("attributeText")}", "<ul>$seats</ul>$confirm")
    }
}
