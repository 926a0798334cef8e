package com.base.library.ui

/**
 * 全屏（透明状态栏）界面基类
 */
open class FullUI : BaseUI()
