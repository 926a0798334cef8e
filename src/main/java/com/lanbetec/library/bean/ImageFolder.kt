/*
 * A mutable bean that groups picture paths under one folder, with a sort key.
 */
package com.lanbetec.library.bean

class ImageFolder {
    /**
     * 图片的文件夹路径
     */
    var name: String? = null

    /**
     * 文件夹排序
     */
    var sort: Int = 0

    /**
     * 文件夹内的图片路径
     */
    val picturesPaths: MutableList<String> = ArrayList()

    /**
     * Null when the folder holds no pictures; otherwise the first path that was added.
     */
    val firstImagePath: String?
        get() = if (picturesPaths.size > 0) {
            picturesPaths[0]
        } else null
}
