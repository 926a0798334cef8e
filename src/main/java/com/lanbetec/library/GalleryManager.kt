/*
 * Lets a screen get one image path from the camera, the system picker or the library's own
 * GalleryUI, and returns it through GalleryListener.photoResult with a tag from the caller.
 * showMenuDialog asks for permissions first and only then shows a two-entry menu. Each flow starts
 * an activity for result with its own request code, so the host must forward its onActivityResult
 * here. The tag and camera file live in fields between launch and result, so a second launch
 * before the first result overwrites them. chooseCamera and chooseSystemImageStore called directly
 * report the tag stored by the last showMenuDialog, or null if there was none.
 */
package com.lanbetec.library

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.base.library.dialog.MenuDialog
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import com.base.library.utils.BitmapUtils
import com.base.library.utils.FileUtils
import com.base.library.utils.UriUtils
import com.lanbetec.library.event.ImagesEvent
import com.lanbetec.library.ui.GalleryUI
import java.io.File

/**
 * activity starts requests when no fragment is given, and it supplies the context for the
 * FileProvider and the media scan.
 */
class GalleryManager(private val activity: BaseUI, val galleryListener: GalleryListener) {

    private var dialog: MenuDialog? = null
    private var tag: Any? = null
    private var fragment: Fragment? = null
    /**
     * A new file is set on each chooseCamera call and is read only when a CAMERA_REQUEST result
     * arrives.
     */
    private var cameraOutFile: File? = null   //拍照缓存文件

    /**
     * onActivityResult tells the flows apart only by these codes, so the host must not forward its
     * own results under 101 to 103.
     */
    private val PICK_CUSTOM_REQUEST = 101//自定义相册
    private val PICK_SYSTEM_REQUEST = 102//系统相册
    private val CAMERA_REQUEST = 103//开启系统相机


    /**
     * With no fragment, the result comes back to the activity.
     */
    fun showMenuDialog(tag: Any?) {
        showMenuDialog(null, tag)
    }

    /**
     * The dialog appears only after every requested permission has been granted.
     */
    fun showMenuDialog(fragment: Fragment?, tag: Any? = null) {
        activity.requestPermission(
            arrayOf(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            ), object : PermissionHandler() {
                override fun onGranted() {
                    // The dialog and its menu callback are built only once; the callback reads
                    // the fragment and tag of the latest call from the fields set below.
                    if (dialog == null) {
                        dialog = MenuDialog(activity)
                        dialog!!.setMenus(mutableListOf("相机", "相册")) {
                            when (it) {
                                "相册" -> {
                                    // true means the listener handled the album itself. The
                                    // default false opens GalleryUI.
                                    if (!galleryListener.goGallery(this@GalleryManager.tag)) {
                                        GalleryUI.start(activity, PICK_CUSTOM_REQUEST, this@GalleryManager.fragment)
                                    }
                                }
                                "相机" -> {
                                    // The camera flow launches from the fragment of the latest
                                    // showMenuDialog call.
                                    chooseCamera(this@GalleryManager.fragment)
                                }
                            }
                            dialog!!.dismiss()
                        }
                    }
                    // The tag and fragment are refreshed on every show, so the callback reads
                    // these fields rather than captured values.
                    this@GalleryManager.tag = tag
                    this@GalleryManager.fragment = fragment
                    dialog!!.show()
                }

                override fun onNeverAsk(): Boolean {
                    activity.showPermissonDialog("在设置-应用程序 开启相机权限，以保证功能的正常使用")
                    return true
                }

            })
    }

    /**
     * Because EXTRA_OUTPUT is set, the camera writes to cameraOutFile and the result intent's data
     * is not used. The name comes from the current milliseconds.
     */
    fun chooseCamera(fragment: Fragment? = null) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //指定拍照存储位置的方式调起相机
        //自定义文件存放路径
        cameraOutFile = File(FileUtils.getSdCacheFilePath(FileUtils.PHOTO, "${System.currentTimeMillis()}.jpg"))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //小于android 7.0（24） 直接用
            //从文件中得到uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutFile))
        } else {
            //通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    activity, activity.packageName + ".provider",
                    cameraOutFile!!
                )
            )
        }
        // Starting from the fragment sends the result to that fragment's onActivityResult, which
        // must pass it on here.
        if (fragment != null) {
            fragment.startActivityForResult(intent, CAMERA_REQUEST)
        } else {
            activity.startActivityForResult(intent, CAMERA_REQUEST)
        }
    }

    /*自带图像库*/
    fun chooseSystemImageStore(fragment: Fragment? = null) {
        // The picker returns the chosen image as a content Uri in data.data.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        if (fragment != null) {
            fragment.startActivityForResult(intent, PICK_SYSTEM_REQUEST)
        } else {
            activity.startActivityForResult(intent, PICK_SYSTEM_REQUEST)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled capture can leave an empty file behind, so it is removed. Any other result
        // code is treated as success.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (CAMERA_REQUEST == requestCode) {
                if (cameraOutFile != null && cameraOutFile!!.exists()) {
                    //删除拍照取消的文件
                    cameraOutFile!!.delete()
                }
            }
            return
        }

        // The photo is decoded and passed through rotaingImageView with the degree read from the
        // file. It is written back over the same file at quality 95, then scanned so it appears in
        // the media store. The path reported is that file's path.
        if (CAMERA_REQUEST == requestCode) {//拍照
            if (cameraOutFile != null) {
                val path = cameraOutFile!!.path
                val degree = BitmapUtils.readPictureDegree(path)
                val cameraBitmap = BitmapFactory.decodeFile(path)
                val orientBitmap = BitmapUtils.rotaingImageView(degree, cameraBitmap)
                BitmapUtils.bitmapToFile(orientBitmap, cameraOutFile!!, 95)
                //将照片插入到系统图库
                MediaScannerConnection.scanFile(activity, arrayOf(cameraOutFile!!.absolutePath), null, null)
                galleryListener.photoResult(tag, path)
            }
        } else if (PICK_SYSTEM_REQUEST == requestCode) {//系统相册
            if (data != null) {
                // UriUtils turns the returned content Uri into a file path for the listener.
                val path = UriUtils.getPath(activity, data.data)
                galleryListener.photoResult(tag, path)
            }
        } else if (PICK_CUSTOM_REQUEST == requestCode) {//自定义相册
            if (data == null) return
            // GalleryUI returns its pick under the GalleryUI.Event key. A null singlePath throws here.
            val event = data.getSerializableExtra(GalleryUI.Event) as ImagesEvent
            val singlePath = event.singlePath
            galleryListener.photoResult(tag, singlePath!!)
        }
    }


    /**
     * photoResult receives the tag given to showMenuDialog. goGallery defaults to false, which
     * opens the built-in GalleryUI.
     */
    interface GalleryListener {
        fun photoResult(tag: Any?, path: String)

        fun goGallery(tag: Any?): Boolean = false
    }


}
