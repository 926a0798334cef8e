/*
 * Prefixes every image name with a fixed storage base address before handing the list to
 * GalleryAdapter, for both reset and add.
 */
package com.selnotro.b2b.adapter

import android.content.Context

open class MallGalleryAdapter(context: Context) : GalleryAdapter(context, null) {
    override fun resetNotify(resetBeans: MutableList<String>?) {
        super.resetNotify(processPath(resetBeans))
    }

    override fun addNotify(addBeans: MutableList<String>?) {
        super.addNotify(processPath(addBeans))
    }

    /**
     * 为每個圖片地址加上路徑
     */
    private fun processPath(beans: MutableList<String>?): MutableList<String> {
        // A null input yields an empty list, so super never gets null from here. For example,
        // "a.jpg" becomes the base address followed by "a.jpg".
        val list: MutableList<String> = mutableListOf()
        beans?.forEach {
            list.add(String.format("https://oss.example/%s", it))
        }
        return list
    }
}
