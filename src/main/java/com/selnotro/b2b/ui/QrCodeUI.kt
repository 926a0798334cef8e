/*
 * Scans QR codes either from a live camera preview or from an image picked in the gallery, and on
 * success opens QrCodeResultUI with the decoded text and then finishes. The camera is opened only
 * once the preview surface exists: onResume opens it directly if the surface survived the pause,
 * and otherwise surfaceCreated does it. initCamera opens the driver, creates the decode helper and
 * maps the on-screen crop view into camera coordinates. The decoder reads the crop rect, camera
 * manager and helper back through the DecodeHelper getters and reports results to handleDecode.
 * onPause stops the helper and closes the camera, so each resume starts over.
 */
package com.selnotro.b2b.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.library.dialog.MessageDialog
import com.base.library.ui.FullUI
import com.base.library.getLogTag
import com.base.library.showToast
import com.lanbetec.library.GalleryManager
import com.google.zxing.Result
import com.google.zxing.camera.CameraManager
import com.google.zxing.decode.BitmapDecoder
import com.google.zxing.open.DecodeHelper
import com.google.zxing.utils.BeepManager
import com.google.zxing.utils.BitmapUtils
import com.google.zxing.utils.InactivityTimer
import com.google.zxing.utils.QrcodeDecodeHelper
import com.selnotro.b2b.R

/**
 * 二维码
 */
class QrCodeUI : FullUI(), SurfaceHolder.Callback, DecodeHelper {

    private lateinit var inactivityTimer: InactivityTimer// 休眠定时器
    private lateinit var beepManager: BeepManager// 扫描成功后的声音和震动
    private lateinit var cameraManager: CameraManager// 相机管理
    /**
     * Null between onPause and the next initCamera, which is why getQrcodeDecodeHelper returns a
     * nullable Handler.
     */
    private var helper: QrcodeDecodeHelper? = null
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to decide whether to
     * open the camera now or wait for the callback.
     */
    private var isHasSurface: Boolean = false// 是否加载了
    /**
     * Stays null until initCropRect runs after a successful openDriver; getCropRect throws if it
     * is read before then.
     */
    private var mCropRect: Rect? = null// 截图区域

    private lateinit var galleryManager: GalleryManager// 相册

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_qrcode)

        initStatusBarHeight(findViewById<ViewGroup>(com.base.library.R.id.titleLayout))
        setDayStatus()

        // 保持屏幕长亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = getString(R.string.ui_qrcode_title)

        findViewById<TextView>(R.id.rightText).apply {
            text = getString(R.string.ui_qrcode_gallery)
            visibility = View.VISIBLE
            setOnClickListener {
                // 打开相册
                galleryManager.chooseSystemImageStore()
            }
        }

        // 相册
        galleryManager = GalleryManager(this, object : GalleryManager.GalleryListener {
            // The picked image is compressed before decoding; a null raw result shows a toast and
            // leaves the scanner open.
            override fun photoResult(tag: Any?, path: String) {
                BitmapUtils.getCompressedBitmap(path).also { bitmap ->
                    BitmapDecoder(this@QrCodeUI).getRawResult(bitmap)?.let { result ->
                        QrCodeResultUI.start(this@QrCodeUI, result.text)
                        finish()
                    } ?: this@QrCodeUI.showToast("解析失败")
                }
            }
        })

        inactivityTimer = InactivityTimer(this)

        beepManager = BeepManager(this)

        // Moves the scan line from the top of its parent down to 90% of the parent's height,
        // restarting every 3 seconds.
        TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f
        ).apply {
            duration = 3000// 扫描动画的执行时间（毫秒）3秒执行一次扫描
            repeatCount = Animation.INFINITE// 扫描动画的重播次数（-1表示一直）
            repeatMode = Animation.RESTART// 重复动画时的执行方式（重新开始）
            findViewById<ImageView>(R.id.scanLine).startAnimation(this)// 开始执行（扫描线每3秒从上往下移动一次）
        }

    }

    override fun onResume() {
        // Cleared so that initCamera builds a fresh helper for this resume.
        helper = null
        // Camera loading as soon as possible to get around the delay on the first time
        cameraManager = CameraManager(application)
        inactivityTimer.onResume()

        if (isHasSurface) { // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera()
        } else { // Install the callback and wait for surfaceCreated() to init the camera.
            findViewById<SurfaceView>(R.id.surfaceView).apply {
                holder.addCallback(this@QrCodeUI)
            }
        }
        inactivityTimer.onResume()
        super.onResume()
    }

    override fun onPause() {
        // The helper was built with cameraManager, so it is stopped before the driver is closed
        // below.
        if (helper != null) {
            helper?.quitSynchronously()
            helper = null
        }
        inactivityTimer.onPause()
        beepManager.close()
        cameraManager.closeDriver()
        // The callback is removed only while no surface exists, so a surfaceCreated arriving after
        // the pause cannot open the camera.
        if (!isHasSurface) {
            findViewById<SurfaceView>(R.id.surfaceView).apply {
                holder.removeCallback(this@QrCodeUI)
            }
        }
        super.onPause()
    }

    override fun onDestroy() {
        inactivityTimer.shutdown()
        super.onDestroy()
    }

    /**
     * Initialize the camera.
     *
     */
    private fun initCamera() {
        findViewById<SurfaceView>(R.id.surfaceView).apply {
            if (holder == null) {
                throw IllegalStateException("No SurfaceHolder provided")
            }
        }

        // surfaceCreated and onResume can both reach this method, and this check stops the camera
        // from being opened twice.
        if (cameraManager.isOpen) {// Camera is already open. Should not reach here.
            Log.w(getLogTag(this), "initCamera() while already open -- late SurfaceView callback?")
            return
        }

        try {
            cameraManager.openDriver(findViewById<SurfaceView>(R.id.surfaceView).holder)

            if (helper == null) {
                helper = QrcodeDecodeHelper(this, cameraManager, 768)
            }

            // Must run after openDriver because it reads cameraResolution.
            initCropRect()
        } catch (e: Exception) {
            Log.w(getLogTag(this), "Exception e:", e)
            showErrorDialog()
        }
    }

    /**
     * Initialize the Crop rect.
     */
    private fun initCropRect() {
        // The resolution axes are swapped so that the X value is paired with the surface width.
        // Example: with resolution 1920x1080 and a 720x1280 surface, resX is 1080 and resY is
        // 1920.
        val cameraResolutionX = cameraManager.cameraResolution.y
        val cameraResolutionY = cameraManager.cameraResolution.x
        // Get Crop View's location on screen.
        // 获取屏幕坐标的左上角点的坐标是（0,0） pLocationInWindow 获取在整个窗口内的绝对坐标
        val pLocationInWindow = IntArray(2)
        findViewById<RelativeLayout>(R.id.captureCropView).getLocationInWindow(pLocationInWindow)
        val cropLeft = pLocationInWindow[0]
        val cropTop = pLocationInWindow[1]
        val cropWidth = findViewById<RelativeLayout>(R.id.captureCropView).width
        val cropHeight = findViewById<RelativeLayout>(R.id.captureCropView).height
        val surfaceWidth = findViewById<SurfaceView>(R.id.surfaceView).width
        val surfaceHeight = findViewById<SurfaceView>(R.id.surfaceView).height

        // Multiplying before dividing keeps integer precision. Example: a crop view at (110, 200)
        // sized 500x500 gives x=110*1080/720=165, y=200*1920/1280=300, width 750 and height 750,
        // so Rect(165, 300, 915, 1050).
        val x = cropLeft * cameraResolutionX / surfaceWidth
        val y = cropTop * cameraResolutionY / surfaceHeight

        val width = cropWidth * cameraResolutionX / surfaceWidth
        val height = cropHeight * cameraResolutionY / surfaceHeight

        mCropRect = Rect(x, y, x + width, y + height)
    }


    /**
     * The dialog cannot be dismissed by cancelling; the only way out is confirm, which closes the
     * activity.
     */
    private fun showErrorDialog() {
        MessageDialog(this).apply {
            setMessage("相机打开错误，请稍候重试")
            setNoCancelStyle("确定")
            setCancelable(false)
            setConfirmClick { finish() }
            show()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A null holder is only logged, and the camera setup still proceeds.
        holder ?: Log.e(getLogTag(this), "*** WARNING *** surfaceCreated() gave us a null surface!")

        if (!isHasSurface) {
            isHasSurface = true
            initCamera()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    /**
     * Clearing the flag makes the next onResume register the callback and wait for a new surface.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        isHasSurface = false
    }

    override fun getCameraManager(): CameraManager {
        return cameraManager
    }

    override fun getCropRect(): Rect {
        // Throws if the camera failed to open, because initCropRect never ran.
        return mCropRect!!
    }

    override fun getQrcodeDecodeHelper(): Handler? {
        return helper
    }

    /**
     * Called by the decoder once a frame in the crop rect decodes; it signals the user and hands
     * the text on.
     */
    override fun handleDecode(result: Result, bundle: Bundle) {
        // Back result when decoding successful
        inactivityTimer.onActivity()
        beepManager.playBeepSoundAndVibrate()
        QrCodeResultUI.start(this, result.text)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result so that the image chosen through chooseSystemImageStore reaches
        // photoResult.
        galleryManager.onActivityResult(requestCode, resultCode, data)
    }
}
