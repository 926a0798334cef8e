// Stand-in for Anko Commons' async helpers (org.jetbrains.anko, not served here): doAsync runs the task
// on a background thread, uiThread posts back to the main thread. Only what the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool()
private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [task] on a background thread; the returned Future can cancel it. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("Anko", "doAsync task failed", e)
            throw e
        }
    }
}

/** Runs [f] on the main thread with the receiver, unless the receiver is gone or a finishing Activity. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    val run = Runnable { if (!(ref is Activity && ref.isFinishing)) f(ref) }
    if (Looper.myLooper() == Looper.getMainLooper()) run.run() else mainHandler.post(run)
    return true
}
