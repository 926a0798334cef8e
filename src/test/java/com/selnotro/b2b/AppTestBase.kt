package com.selnotro.b2b

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.EditText
import backend.MallServer
import com.base.library.AppManager
import com.base.library.http.HttpManager
import com.netease.nimlib.sdk.ImCloud
import com.selnotro.b2b.enum_.PersonalType
import com.selnotro.b2b.ui.HomeUI
import com.selnotro.b2b.ui.LoginUI
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app as a user runs it: the backend stand-in on this machine with the app pointed at it, the permissions
 * granted; helpers to wait for the app's asynchronous requests and to follow the screens it opens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected lateinit var server: MallServer
    protected val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = MallServer().start()
        System.setProperty(HttpManager.SERVER_PROPERTY, server.url)
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested)
        // FileProvider keeps its roots for the process, but each test has its own storage folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        idle()
    }

    @After
    fun stopServer() {
        // a request still running would answer into the next test
        HttpManager.client.dispatcher().cancelAll()
        while (HttpManager.client.dispatcher().runningCallsCount() > 0) Thread.sleep(10)
        idle()
        server.stop()
        System.clearProperty(HttpManager.SERVER_PROPERTY)
        // the screens of a test and their fragments are never destroyed: a fresh event bus keeps them from answering the next test's events
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        AppManager.activitys.clear()
        ImCloud.reset()
        MyApplication.city = null
        MyApplication.currentPersonalType = PersonalType.Buyer
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (requests answer on other threads), or fails after 20 s. */
    protected fun await(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            idle()
            // a view that isn't there yet counts as not yet
            if (runCatching(done).getOrDefault(false)) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    protected fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** Builds the activity that [from] started last, as the system would. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("expected ${cls.simpleName}, got $intent", intent?.component?.className == cls.name)
        return start(cls, intent)
    }

    /** Waits until [from] starts an activity of [cls], then builds it. */
    protected fun <T : Activity> awaitNext(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        await("${cls.simpleName} to start") {
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        return start(cls, intent!!)
    }

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun Activity.click(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    protected fun login(account: String = BUYER, password: String = "buyer123"): HomeUI {
        val login = start(LoginUI::class.java)
        login.type(R.id.etAccount, account)
        login.type(R.id.etPassword, password)
        login.click(R.id.btnLogin)
        return awaitNext(login, HomeUI::class.java)
    }

    companion object {
        const val BUYER = "13800000001"
        const val SELLER = "13800000002"
        const val SHOW = "13800000003"
    }
}
