package com.base.library.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * 页面容器，切换由标签控制
 */
class MyViewPage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
