/*
 * Tests BaseUI's JSON requests against a local HTTP server. setUp starts the server on a free port
 * and points SERVER_PROPERTY at it, so HttpManager.route sends every test URL there. Callbacks
 * arrive through the main looper, so await idles it until a condition holds or 10 seconds pass.
 * The handler records each request's path and body, and a request to /slow blocks until tearDown
 * releases it.
 */
package com.base.library

import android.os.Looper
import com.base.library.http.HttpManager
import com.base.library.ui.BaseUI
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/** BaseUI's JSON requests through HttpManager to a server on this machine. */
@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    private lateinit var server: HttpServer
    /**
     * Held by the /slow handler until tearDown, keeping that call running so it can be cancelled.
     */
    private val release = CountDownLatch(1)
    /**
     * Path plus body of the latest request; the query string is not included.
     */
    private var received = ""
    private lateinit var ui: BaseUI

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received = exchange.requestURI.path + " " + exchange.requestBody.reader().readText()
            if (exchange.requestURI.path == "/slow") release.await()
            val body = """{"code":"200"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
        ui = Robolectric.buildActivity(BaseUI::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Released before stopping so a blocked /slow handler can finish.
        release.countDown()
        server.stop(0)
        System.clearProperty(HttpManager.SERVER_PROPERTY)
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            // Runs posted main-thread callbacks, including HttpManager's deliver.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun postsJsonToTheSetServerAndClosesTheDialog() {
        var result: String? = null
        val params = JsonObject().apply { addProperty("account", "a") }
        ui.dialogJsonHttp(true, "http://api.shop.example/api/Member/Login?token=t", params) { success, body ->
            assertTrue(success)
            result = body
        }
        // A loading dialog is present right after the call.
        assertTrue(ui.getShowingLoadingDialog() != null)
        await { result != null }
        assertEquals("""{"code":"200"}""", result)
        // The host was replaced by the local server; received omits the query, so token=t is not
        // checked here.
        assertEquals("/api/Member/Login {\"account\":\"a\"}", received)
        assertEquals(null, ui.getShowingLoadingDialog())
    }

    @Test
    fun dialogStaysOpenWhenTheCallerClosesIt() {
        var done = false
        // needClose = false keeps the dialog after the response until the caller closes it.
        ui.dialogJsonHttp(true, "http://api.shop.example/api/x", JsonObject(), needClose = false) { _, _ -> done = true }
        await { done }
        assertTrue(ui.getShowingLoadingDialog() != null)
        ui.closeLoadingDialog()
        assertEquals(null, ui.getShowingLoadingDialog())
    }

    @Test
    fun unreachableServerFailsWithItsException() {
        // With the server stopped the connection fails, and the failure text is the exception's
        // toString.
        server.stop(0)
        var result: String? = null
        ui.jsonHttp("http://api.shop.example/api/x", JsonObject()) { success, body ->
            assertFalse(success)
            result = body
        }
        await { result != null }
        assertTrue(result!!, result!!.startsWith("java.net."))
        assertEquals(ui.getString(R.string.service_error), ui.getErrorMsg(result, null))
    }

    @Test
    fun cancelByTagReportsCanceled() {
        var result: String? = null
        ui.jsonHttp("http://api.shop.example/slow", JsonObject()) { success, body ->
            assertFalse(success)
            result = body
        }
        // Waiting for the server to receive the request makes sure the call is running, not just
        // queued, when it is cancelled.
        await { received.startsWith("/slow") }
        HttpManager.cancelHttpWithTag(ui)
        await { result != null }
        // getErrorMsg turns the cancel failure into the canceled-request message.
        assertEquals("请求取消", ui.getErrorMsg(result, null))
    }
}
