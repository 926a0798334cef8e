/*
 * Keeps app-wide activity state. Once activityLifecycleCallbacks is registered with the
 * Application, it adds each created activity to activitys and removes it on destroy, after asking
 * HttpManager to cancel requests tagged with that activity. It also raises resumed on resume and
 * lowers it on pause, which appInForeground reads. Separately, it can walk a window's view tree by
 * reflection and wrap each view's click listener in OnMultiClickListener. It also reads version
 * info from the package manager.
 */
package com.base.library

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import com.base.library.config.OnMultiClickListener
import com.base.library.http.HttpManager
import com.base.library.utils.LogUtil

object AppManager {
    /**
     * token失效监听
     */
	var tokenInvalidListener: TokenInvalidListener? = null

	interface TokenInvalidListener {
		fun tokenInvalid(context: Activity)
	}

	@JvmField val activitys: ArrayList<Activity> = ArrayList()

	fun getActivitys() = activitys

	val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
		@SuppressLint("LongLogTag")
		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onCreate(" + activity.hashCode() + ")")
			activitys.add(activity)
		}

		@SuppressLint("LongLogTag")
		override fun onActivityStarted(activity: Activity) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onStart(" + activity.hashCode() + ")")
		}

        @SuppressLint("LongLogTag")
		override fun onActivityResumed(activity: Activity) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onResume(" + activity.hashCode() + ")")
			// resumed rises here and falls in onActivityPaused, so it counts activities that are
			// between resume and pause.
			++AppManager.resumed
		}

        @SuppressLint("LongLogTag")
		override fun onActivityPaused(activity: Activity) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onPause(" + activity.hashCode() + ")")
			--AppManager.resumed
		}

        @SuppressLint("LongLogTag")
		override fun onActivityStopped(activity: Activity) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onStop(" + activity.hashCode() + ")")
		}

        @SuppressLint("LongLogTag")
		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": saveInstanceState(" + activity.hashCode() + ")")
		}

        @SuppressLint("LongLogTag")
		override fun onActivityDestroyed(activity: Activity) {
			// Cancellation uses the activity itself as the tag and runs before the activity leaves
			// activitys.
			HttpManager.cancelHttpWithTag(activity)
			LogUtil.i("UiLifeCycle", getLogTag(activity) + ": onDestroy(" + activity.hashCode() + ")")
			activitys.remove(activity)
		}
	}

	/**
	 * The global layout listener is never removed. It reruns proxyOnClick over the whole decor
	 * view after every layout pass, so click listeners set after the first layout also get
	 * wrapped.
	 */
	private fun fixViewMultiClickInShortTime(activity: Activity) {
		val window = activity.window
		val decorView = window.decorView
		val viewTreeObserver = decorView.viewTreeObserver
		//布局完成后给界面上的点击事件加上防重复点击代理
		viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				proxyOnClick(activity.window.decorView)
			}
		})
	}

	/**
	 * Skips null and non-VISIBLE views together with their whole subtrees. A ViewGroup has its own
	 * listener wrapped unless it is an AbsListView or RecyclerView. Children of every visible
	 * ViewGroup, list containers included, are still visited.
	 */
	internal fun proxyOnClick(v: View?) {
		if (v != null && v.visibility == View.VISIBLE) {
			@Suppress("IfThenToSafeAccess")
			if (v is ViewGroup) {
				if (v !is AbsListView && v !is RecyclerView) {
					//当前是ViewGroup,不是ListView也不是RecyclerView
					//获取当前的点击事件
					getClickListenerForView(v)
				}

				val count = v.childCount

				// The range 0..count is inclusive, so the last index equals childCount. getChildAt
				// returns null for that index, and the null check at the top of proxyOnClick
				// ignores it.
				for (i in 0..count) proxyOnClick(v.getChildAt(i))

			} else {
				//当前View不是ViewGroup
				getClickListenerForView(v)
			}
		}
	}

	/**
	 * Reads the click listener by reflection: it calls View.getListenerInfo, then reads
	 * ListenerInfo.mOnClickListener. A non-null listener is replaced with an OnMultiClickListener
	 * that wraps it. A view with no listener is left alone. Because an already wrapped listener is
	 * detected, repeated layout passes never wrap twice. Any reflection error is caught and
	 * printed, and the view keeps its listener.
	 */
	@Suppress("DEPRECATION")
	private fun getClickListenerForView(v: View) {
		try {
			val viewClass = Class.forName("android.view.View")
			val listenerInfoMethod = viewClass.getDeclaredMethod("getListenerInfo")
			if (!listenerInfoMethod.isAccessible) {
				//开启权限
				listenerInfoMethod.isAccessible = true
			}
			//执行该方法
			@Suppress("REFLECTION_IS_NOT_RECOMMENDED")
			val listenerInfoObj = listenerInfoMethod.invoke(v)
			val listenerInfoClass = Class.forName("android.view.View\$ListenerInfo")
			val field = listenerInfoClass.getDeclaredField("mOnClickListener")
			if (field != null) {
				if (!field.isAccessible) {
					//开启权限
					field.isAccessible = true
				}
				//得到当前的点击监听者

				val listener = field.get(listenerInfoObj) as View.OnClickListener?
				if (listener !is OnMultiClickListener) {
					//说明当前还没有，给控件增加自定义了
					if (listener != null) {
						Log.e("OnClickListenerProxy", "加工为自定义代理点击")
						field.set(listenerInfoObj, OnMultiClickListener(listener))
					}
				} else {
					Log.e("OnClickListenerProxy", "不需要在加工")
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

    /**
     * Incremented on each resume and decremented on each pause by the lifecycle callbacks above.
     */
    private var resumed: Int = 0


	/**
	 * Returns the last activity in activitys, which is the newest one still alive. Calling this
	 * while the list is empty throws IndexOutOfBoundsException.
	 */
	fun getForegroundActivity(): Activity {
		return AppManager.activitys[AppManager.activitys.size - 1]
	}

    fun appInForeground(): Boolean {
        return this.resumed > 0
    }

    /**
     * Both version getters look up this app's own PackageInfo with flags 0 and return a single
     * field from it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersionCode(context: Context): Int {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        return pi.versionCode
    }
    fun getAppVersionName(context: Context): String? {
        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
        return pi.versionName
    }

}
