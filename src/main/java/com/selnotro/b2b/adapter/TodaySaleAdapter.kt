package com.selnotro.b2b.adapter

import android.content.Context

/**
 * 今日特卖 产品 Adapter
 */
class TodaySaleAdapter(mContext: Context) : BaseCommodityAdapter(mContext) {
}
