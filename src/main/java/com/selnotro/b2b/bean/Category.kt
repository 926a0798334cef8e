/*
 * Pairs a drawable resource id with a string resource id, the annotations letting lint check both.
 */
package com.selnotro.b2b.bean

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

class Category(@DrawableRes var icon: Int, @StringRes var str: Int) {

}
