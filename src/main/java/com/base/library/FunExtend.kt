/*
 * Top-level Kotlin extension functions for Android views and contexts, with plain-function forms
 * at the end for Java callers. They cover toasts, turning a BaseBean or a raw failure string into
 * a user message, coloured and styled TextView text, and EditText watchers for a fixed unit
 * suffix, money input and a live length counter. They also set up WebView settings, convert
 * comma-separated strings to lists and back, add an outline to a view and run a one-shot layout
 * callback. showErrorToast passes the text from getErrorMsg to showToast, and getErrorMsg reads
 * AppManager.tokenInvalidListener. The functions keep no state of their own.
 */
package com.base.library

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.RequiresPermission
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import com.base.library.bean.BaseBean
import com.base.library.utils.TShow

/**
 * 获取Log Tag
 */
fun Any?.getLogTag() = this?.javaClass?.simpleName ?: "null"

/**
 * toast方式显示信息
 */
fun Context?.showToast(text: CharSequence?) {
    // A null context does nothing, and null or empty text is skipped, so an empty message from
    // getErrorMsg never shows a toast.
    this?.run {
        if (null != text && text.isNotEmpty()) {
            TShow.show(this, text)
        }
    }
}

/**
 * 获取错误信息，token失效时交给监听处理
 */
fun Context.getErrorMsg(result: String?, bean: BaseBean?, def: String? = null): String {
    var msg: String? = def
    // When a live Activity gets a token-invalid bean, the listener is told (if one is set) and an
    // empty string is returned, so showErrorToast stays silent.
    if (bean?.isTokenInvalid == true && this is Activity) {
        if (!this.isDestroyed) {
            AppManager.tokenInvalidListener?.tokenInvalid(this)
            return ""
        }
    }
    // A bean always takes priority over the result text; if its message is null the function ends
    // up returning an empty string.
    if (bean != null) {
        msg = bean.getMessage()
    } else if (result == null) {
        // With no result text, the caller's default is used if given, otherwise the service error
        // resource.
        msg = msg?.run { this } ?: getString(R.string.service_error)
    } else if (result.contains("java.net.UnknownHostException")) {
        msg = getString(R.string.network_error)
    } else if (result.contains("java.net.SocketTimeoutException")) {
        msg = getString(R.string.network_timeout)
    } else if (result.contains("java.net.SocketException: Socket closed") || result.contains("java.io.IOException: Canceled")) {
        // Cancellation uses this fixed literal rather than a string resource.
        msg = "请求取消"
    } else {
        msg = msg?.run { this } ?: getString(R.string.service_error)
    }
    return msg ?: ""
}

/**
 * toast方式显示字符串资源
 */
fun Context?.showToast(@StringRes strId: Int) {
    this?.run { TShow.show(this, strId) }
}

/**
 * 显示错误信息
 */
fun Context?.showErrorToast(result: String, bean: BaseBean?, def: String? = null) {
    this?.run {
        showToast(getErrorMsg(result, bean, def))
    }
}

/**
 * A null view counts as empty.
 */
fun TextView?.isEmpty() = this?.run { TextUtils.isEmpty(this.text) } ?: true

fun Context.callPhone(phone: String?) {
    val intent = Intent(Intent.ACTION_DIAL)
    // ACTION_DIAL only opens the dialer with the number filled in and places no call.
    val data = Uri.parse("tel:$phone")
    intent.data = data
    startActivity(intent)
}

@SuppressLint("MissingPermission")
@RequiresPermission(Manifest.permission.READ_PHONE_STATE)
fun Context.getDeviceId(): String? {
    return (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
}

/**
 * Compares plain string content, so spans and styles are ignored.
 */
fun TextView.textEquals(tv: TextView) = text.toString() == tv.text.toString()

/**
 * Returns the same view, or null, so calls can be chained.
 */
fun TextView?.setBold(enable: Boolean) = this?.run {
    typeface = Typeface.defaultFromStyle(if (enable) Typeface.BOLD else Typeface.NORMAL)
    this
}

fun TextView?.underLine() = this?.run {
    // Assigning flags replaces every paint flag, including anti-aliasing, which is why it is
    // switched back on; underline and strike-through therefore replace each other.
    paint.flags = Paint.UNDERLINE_TEXT_FLAG
    paint.isAntiAlias = true
    this
}

fun TextView?.strikeLine() = this?.run {
    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    paint.isAntiAlias = true
    this
}

/**
 * Sets the text and colors every occurrence of the matching string.
 *
 * @param matchingStr matching text string.
 * @param matchingColor matching text color resource id.
 */
fun TextView?.setMatchingText(text: String?, matchingStr: String?, @ColorRes matchingColor: Int) {
    this?.run {
        if (text == null) {
            setText("")
            return
        }
        if (TextUtils.isEmpty(matchingStr)) {
            setText(text)
            return
        }
        var end: Int
        // The !! holds because the empty check above returned. The search resumes at each match's
        // end, so "abab" with "ab" colours 0..2 and 2..4, while "aaa" with "aa" colours only 0..2.
        var start = text.indexOf(matchingStr!!)
        var builder = SpannableStringBuilder(text)
        while (start != -1) {
            end = start + matchingStr.length
            builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, matchingColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(matchingStr, end)
        }

        this.text = builder
    }
}

/**
 * start and end must lie within str with start <= end, or setSpan throws.
 */
fun TextView?.setColorText(str: String, start: Int, end: Int, @ColorRes color: Int) {
    this?.run {
        val builder = SpannableStringBuilder(str)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = builder
    }
}

fun TextView?.setColorText(content: String, colorStr: String?, @ColorRes color: Int) {
    this?.run {
        if (colorStr.isNullOrEmpty()) {
            text = content
            return
        }
        // The coloured part sits after the content: "12" plus "元" gives a span of 2..3.
        val start = content.length
        val builder = SpannableStringBuilder("$content$colorStr")
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, start + colorStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = builder
    }
}

fun TextView?.appendColorText(colorStr: String, @ColorRes color: Int) {
    this?.run {
        // Rebuilds from the current text as a plain string, so any earlier spans are lost before
        // the new coloured text is added.
        setColorText(text?.toString() ?: "", colorStr, color)
    }

}

fun EditText.hideSoftInputFromWindow() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * 添加固定末尾单位字符，如0.00元
 */
fun EditText.perpetualEnd(unit: String, @ColorRes color: Int) {
    // Each setText below fires this watcher again, and the nested call re-checks the new text.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val units = s.toString()
            //当仅剩单位时直接删除
            if (units == unit) {
                setText("")
                return
            }
            //选中内容为单位时作删除处理
            var selectedUnitSpan = text.getSpans(0, s.length, ForegroundColorSpan::class.java)
            selectedUnitSpan.forEach { item ->
                var spanStart = text.getSpanStart(item)
                var spanEnd = text.getSpanEnd(item)
                if (spanStart <= start && spanEnd >= start) {
                    setText(s.subSequence(0, spanStart).toString())
                    return
                }
            }
            //当单位不存在时，自动加到末尾
            if (units.isNotEmpty() && units.lastIndexOf(unit) == -1) {
                var builder = SpannableStringBuilder("$units$unit")
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), units.length, ("$units$unit").length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = builder
                setSelection(text.length - unit.length)
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

    })
}

/**
 * 长度绑定显示效果
 * 使用示例
 * et.lengthLinkage(tv_length_show, "%s/30")
 */
fun EditText.lengthLinkage(lengthShowView: TextView, format: String) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

            // The length is passed as an Int to the format, e.g. "%s/30" with five characters
            // shows "5/30".
            lengthShowView.text = String.format(format, s.length)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int,
                                   before: Int, count: Int) {

        }
    })
}

/**
 * 移除着色的文本
 */
fun EditText.clearSpan(): String {
    // Spans are read from the original text before the copy's spans are cleared, and their
    // positions are used to cut the unit out. For example, "12元" with a span at 2..3 returns "12".
    val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
    var builder = SpannableStringBuilder(text).apply {
        //清除所有样式
        clearSpans()
    }
    //单位清空
    spans.forEach {
        builder.replace(text.getSpanStart(it), text.getSpanEnd(it), "")
    }
    return builder.toString()
}

/**
 * 显示金额的样式
 */
fun EditText.moneyStyle() {
    // Only digits and dots can be typed.
    keyListener = DigitsKeyListener.getInstance("0123456789.")
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val c = s.toString()
            if (c.contains(".")) {
                // A second dot drops what was just typed, so "1.2." becomes "1.2" and "1.2" with a
                // dot typed after the 1 stays "1.2".
                if (c.substring(0, c.lastIndexOf(".")).contains(".")) {
                    // start..start+count is the range just inserted, so only the new characters
                    // are removed.
                    val text = c.removeRange(start, start + count)
                    setText(text)
                    setSelection(text.length)
                    return;
                } else {
                    // More than two digits after the dot are cut to two: "1.234" gives 5-1-1 = 3 >
                    // 2, so it becomes "1.23".
                    if ((c.length - 1) - c.indexOf(".") > 2) {
                        val text = c.substring(0, c.indexOf(".") + 3)
                        setText(text)
                        setSelection(text.length)
                        return
                    }
                }
            }

            // A lone dot becomes "0." and the cursor goes after it.
            if (c.trim({ it <= ' ' }) == ".") {
                val text = "0$c"
                setText(text)
                setSelection(2)
                return
            }

            // A leading zero followed by anything but a dot keeps only the "0": "05" becomes "0".
            if (c.startsWith("0")) {
                if (c.trim({ it <= ' ' }).length > 1) {
                    if (c.substring(1, 2) != ".") {
                        setText(c.subSequence(0, 1))
                        setSelection(1)
                        return
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

    })

    // Puts the cursor at the end once, when the style is applied.
    setLastLength()
}

/**
 * 密码显示隐藏
 */
fun EditText.passVisible(isVisible: Boolean) {
    // HideReturnsTransformationMethod shows the text as typed; PasswordTransformationMethod masks
    // it.
    transformationMethod = if (isVisible) {
        //显示当前输入框
        HideReturnsTransformationMethod.getInstance()
    } else {
        //隐藏当前输入框
        PasswordTransformationMethod.getInstance()
    }
    // Moves the cursor to the end after the switch.
    setLastLength()
}

/**
 * 光标移到最后
 */
fun EditText.setLastLength() {
    // postInvalidate schedules a redraw and can be called from any thread.
    postInvalidate()
    Selection.setSelection(text, text.length) //设置光标在文本末尾
}

/**
 * 初始化默认参数
 */
fun WebView.initDefaultSetting() {
    // Enables file access, DOM storage, JavaScript, multiple windows and pinch zoom with no
    // on-screen zoom buttons.
    with(settings) {
        allowFileAccess = true// 设置可以访问文件
        domStorageEnabled = true
        setSupportMultipleWindows(true)// 支持多窗口
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        // 将图片调整到合适的大小
        useWideViewPort = true
        layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 支持内容重新布局
        loadWithOverviewMode = true
        javaScriptEnabled = true

    }
}

/**
 * 字符串转集合
 */
fun String?.toList(): List<String>? {
    // Null or empty input gives null. Empty pieces are kept: "a,,b" gives [a, "", b], and "a,"
    // ends with an empty item.
    if (this != null && isNotEmpty()) {
        var list = ArrayList<String>()
        var unitStr: String = this
        var index = unitStr.indexOf(',')
        while (index != -1) {
            list.add(unitStr.substring(0, index))
            unitStr = unitStr.substring(index + 1)
            index = unitStr.indexOf(',')
        }
        list.add(unitStr)
        return list
    }
    return null
}

/**
 * 集合转字符串
 */
fun List<String>?.toStr(): String {
    // A null or empty list gives "". ["a","b"] builds ",a,b", then the leading comma is dropped to
    // give "a,b".
    var result = ""
    this?.forEach { item -> result += ",$item" }
    if (result.isNotEmpty()) {
        result = result.substring(1)
    }
    return result
}

/**
 * 设置控件的阴影效果
 * alpha:阴影显示的透明度
 */
fun View.setShadow(alpha: Int? = null, offsetX: Int = 0, offsetY: Int = 0) {
    // Outline providers need API 21; on older versions this does nothing. The offsets become the
    // rect's left and top while the right and bottom stay at the view's width and height, so
    // offsets shrink the outline rather than move it. Alpha maps 0..255 onto 0..1, so 128 gives
    // about 0.5.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        outlineProvider = (object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRect(offsetX, offsetY, width, height)
                alpha?.run { outline.setAlpha(this * 1f / 255) }
            }
        })
    }
}

/**
 * The listener removes itself after its first call, so finish runs once, after the next global
 * layout.
 */
fun View.waitForLayout(finish: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            finish.invoke()
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

/** 以下为同名扩展函数的普通函数调用形式 */
@JvmName("getLogTagPlain")
fun getLogTag(any: Any?) = any.getLogTag()

/**
 * The JvmName keeps this getter from clashing on the JVM with getLogTag(Object), which the
 * extension above compiles to.
 */
@get:JvmName("logTagPlain")
val Any?.logTag: String get() = getLogTag()

@JvmName("showToastPlain")
fun showToast(context: Context?, text: CharSequence?) = context.showToast(text)

@JvmName("showToastResPlain")
fun showToast(context: Context?, @StringRes strId: Int) = context.showToast(strId)

/**
 * def is not forwarded, so the default of null applies.
 */
@JvmName("getErrorMsgPlain")
fun getErrorMsg(context: Context, result: String?, bean: BaseBean?) = context.getErrorMsg(result, bean)

@JvmName("showErrorToastPlain")
fun showErrorToast(context: Context?, result: String, bean: BaseBean?) = context.showErrorToast(result, bean)

@JvmName("isEmptyPlain")
fun isEmpty(view: TextView?) = view.isEmpty()

@JvmName("callPhonePlain")
fun callPhone(context: Context, phone: String?) = context.callPhone(phone)

@JvmName("strikeLinePlain")
fun strikeLine(view: TextView?) = view.strikeLine()

@JvmName("setMatchingTextPlain")
fun setMatchingText(view: TextView?, text: String?, matchingStr: String?, @ColorRes matchingColor: Int) = view.setMatchingText(text, matchingStr, matchingColor)

@JvmName("hideSoftInputFromWindowPlain")
fun hideSoftInputFromWindow(editText: EditText) = editText.hideSoftInputFromWindow()

@JvmName("toListPlain")
fun toList(str: String?) = str.toList()
