package com.selnotro.b2b.adapter

import android.content.Context

/**
 * 商城-搜索-适配器
 *
 */
class StoreSearchResultAdapter(context: Context) : BaseCommodityAdapter(context)
