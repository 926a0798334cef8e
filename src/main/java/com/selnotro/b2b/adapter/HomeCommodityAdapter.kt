/*
 * Reuses BaseCommodityAdapter unchanged and adds no members of its own.
 */
package com.selnotro.b2b.adapter

import android.content.Context

class HomeCommodityAdapter(mContext: Context) : BaseCommodityAdapter(mContext)
