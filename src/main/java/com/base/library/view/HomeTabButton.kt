package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 底部标签按钮，选中状态由HomeTabGroup设置
 */
class HomeTabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
