/*
 * Lets the user pick device images from a grid that can be filtered by the folder each image lives
 * in, in either single-pick or capped multi-pick mode. onCreate reads an ImagesEvent from the
 * launching intent, wires the grid and folder adapters, then loadImage queries MediaStore on a
 * background thread and hands the folder list to both adapters on the UI thread. A single pick
 * returns the event straight away as an activity result. A multi pick is gathered in selects and
 * posted through EventBus when the right title text is tapped. Two slide animations show and hide
 * the folder list, and the folder buttons are locked while an animation runs.
 */
package com.lanbetec.library.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.base.library.R
import com.base.library.config.decoration.GridDecoration
import com.base.library.config.decoration.LinearDecoration
import com.base.library.ui.ActionBarUI
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.FileUtils
import com.lanbetec.library.adapter.GalleryAdapter
import com.lanbetec.library.adapter.GalleryFolderAdapter
import com.lanbetec.library.bean.ImageFolder
import com.lanbetec.library.event.ImagesEvent
import kotlinx.android.synthetic.main.ui_gallery.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.concurrent.Future
import android.provider.MediaStore

class GalleryUI : ActionBarUI() {

    /**
     * 已选集合
     */
    private val selects: MutableList<String> = ArrayList<String>()

    /**
     * Carries the mode, the limit and any preselected paths in, and is also the object sent back
     * out in both modes.
     */
    private lateinit var event: ImagesEvent
    /**
     * Stays 0 in single mode, where the limit is never checked.
     */
    private var maxSize: Int = 0

    private lateinit var galleryAdapter: GalleryAdapter
    private lateinit var foldersAdapter: GalleryFolderAdapter
    private var animTranslateIn: Animation? = null
    private var animTranslateOut: Animation? = null
    /**
     * Held so onDestroy can cancel the MediaStore scan.
     */
    private var loadAsync: Future<Unit>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDefaultActionBarBg(android.R.color.white)
        setContentView(R.layout.ui_gallery)
        titleHelper.setLightMode(false)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "图库")
        titleHelper.showActionBarLine(true)

        event = intent.getSerializableExtra(Event) as ImagesEvent
        // Only multi mode seeds the selection from the incoming paths and reads the cap; a null
        // images list leaves selects empty.
        if (!event.isSingle) {
            //多选
            event.images?.let {
                selects.addAll(it)
            }
            maxSize = event.max
        }

        bottomLayout.visibility = View.GONE
        filterLayout.visibility = View.GONE

        initAnim()

        galleryRecycler.layoutManager = GridLayoutManager(this, 3)
        galleryRecycler.addItemDecoration(GridDecoration(this).setDivider(DisplayUtil.dp2px(this, 2.5f), DisplayUtil.dp2px(this, 2.5f)))

        galleryAdapter = GalleryAdapter(this, event.isSingle, object : GalleryAdapter.OnChooseChangeListener {
            override fun remove(path: String) {
                selects.remove(path)
                tvCount.text = String.format("已选择%s张", selects.size)
            }

            override fun add(path: String) {
                // In single mode the first tap ends the screen, returning the event with
                // singlePath set under the Event key.
                if (event.isSingle) {
                    event.singlePath = path
                    val intent = Intent().apply {
                        putExtra(Event, event)
                    }
                    setResult(Activity.RESULT_FIRST_USER, intent)
                    finish()
                } else {
                    // A tap past the cap only shows a toast, but the count label is refreshed
                    // either way.
                    if (selects.size < maxSize) {
                        selects.add(path)
                    } else {
                        showToast(String.format("最多可选择%s张图片", maxSize))
                    }
                    tvCount.text = String.format("已选择%s张", selects.size)
                }
            }

            // Lets the adapter ask whether a path is already selected.
            override fun containsKey(path: String): Boolean {
                return selects.contains(path)
            }

        })
        galleryRecycler.adapter = galleryAdapter
        (galleryRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        folderRecycler.layoutManager = LinearLayoutManager(this)
        folderRecycler.addItemDecoration(LinearDecoration(this)
                .setDivider(DisplayUtil.dp2px(this, 0.5f))
                .setColor(R.color.line))
        // Picking a folder swaps the grid's paths for that folder's images and then slides the
        // folder list away.
        foldersAdapter = GalleryFolderAdapter(this) {
            galleryAdapter.resetNotify(it.picturesPaths)
            foldersBtnClick(btnCloseFolders)
        }
        folderRecycler.adapter = foldersAdapter

        loadImage()

        btnCloseFolders.setOnClickListener { foldersBtnClick(btnCloseFolders) }
        btnFolder.setOnClickListener { foldersBtnClick(btnFolder) }
    }

    /**
     * Hands out the same selects list instance inside the event, then closes the screen.
     */
    override fun rightClick(v: View) {
        event.images = selects
        EventBus.getDefault().post(event)
        finish()
    }

    /**
     * Both buttons are made unclickable before animating, and AnimListener gives them back on end,
     * so taps during the 300 ms slide are ignored.
     */
    private fun foldersBtnClick(view: View) {
        btnFolder.isClickable = false
        btnCloseFolders.isClickable = false
        if (view == btnCloseFolders) {
            folderRecycler.startAnimation(animTranslateOut)
        } else if (view == btnFolder) {
            // btnFolder toggles: it hides the list when shown, otherwise makes the layout visible
            // first so the slide-in can be seen.
            if (filterLayout.visibility == View.VISIBLE) {
                folderRecycler.startAnimation(animTranslateOut)
            } else {
                filterLayout.visibility = View.VISIBLE
                folderRecycler.startAnimation(animTranslateIn)
            }
        }

    }

    private fun initAnim() {
        // Moves from one parent height below (y 1f) to its resting place (y 0f), so the list rises
        // from the bottom; fillAfter keeps it there once done.
        animTranslateIn = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f).apply {
            duration = 300
            fillAfter = true
            setAnimationListener(AnimListener(this))
        }

        // The reverse, 0f to 1f; filterLayout is hidden on end instead of being held in place.
        animTranslateOut = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f).apply {
            duration = 300
            setAnimationListener(AnimListener(this))
        }
    }

    override fun onDestroy() {
        // Requests cancellation of the scan, interrupting it if it is running.
        loadAsync?.cancel(true)
        loadAsync = null
        super.onDestroy()
    }

    private fun loadImage() {
        tvHint.visibility = View.VISIBLE
        tvHint.text = "正在加载..."
        loadAsync = doAsync {
            val folders = LinkedHashMap<String, ImageFolder>()
            val allImageFolder = ArrayList<ImageFolder>()
            val latelyImageFolder = ImageFolder()
            // Rows come newest-modified first, and that order drives both folder order and the
            // order of paths within each folder.
            val cursor = MediaStore.Images.Media.query(contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " desc")

            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                // The image file's parent path keys the folder.
                val imageFile = File(path)
                // Folders are keyed by the parent directory path, so images in one directory share
                // one ImageFolder.
                val imageFolder = folders[imageFile.parent]
                if (imageFolder == null) {
                    folders[imageFile.parent] = ImageFolder().apply {
                        // folders.size before insertion numbers folders 0, 1, 2 in order of first
                        // sight; for images in A, B, A this gives A sort 0 and B sort 1, so the
                        // folder holding the newest image sorts first.
                        sort = folders.size
                        name = imageFile.parentFile.name
                        picturesPaths.add(path)
                    }
                } else {
                    imageFolder.picturesPaths.add(path)
                }
                // The 最近添加 list keeps only files whose FileUtils size is above 10240, across all
                // folders.
                val fileOrDirSize = FileUtils.getFileOrDirSize(imageFile)
                if (fileOrDirSize > 10240) {
                    latelyImageFolder.picturesPaths.add(path)
                }
            }
            allImageFolder.addAll(folders.values)

            //统一排序
            allImageFolder.sortWith(Comparator { o1, o2 -> o1.sort.compareTo(o2.sort) })

            // That list is placed at index 0 only when it is non-empty, so the grid opens on it
            // rather than on the first directory.
            if (latelyImageFolder.picturesPaths.size > 0) {
                latelyImageFolder.name = "最近添加"
                allImageFolder.add(0, latelyImageFolder)
            }
            cursor.close()

            // View work has to happen here on the UI thread, because the scan runs off it.
            uiThread {

                if (allImageFolder.isEmpty()) {
                    tvHint.text = "没有搜索到图片!!"
                } else {
                    tvHint.visibility = View.GONE
                    // The bottom bar with the count is only shown in multi mode.
                    if (!event.isSingle) {
                        bottomLayout.visibility = View.VISIBLE
                    }
                    galleryAdapter.resetNotify(allImageFolder[0].picturesPaths)
                    tvCount.text = String.format("已选择%s张", selects.size)
                    foldersAdapter.resetNotify(allImageFolder)
                }
                // The confirm text is shown in multi mode even when no images were found.
                if (!event.isSingle) {
                    titleHelper.showRightText(true, "确定")
                }
            }
        }
    }

    /**
     * Each instance keeps the animation it was attached to, so onAnimationEnd can tell slide-out
     * from slide-in.
     */
    private inner class AnimListener(val animation: Animation?) : Animation.AnimationListener {
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
            // btnFolder is re-enabled after either slide, but btnCloseFolders only after slide-in,
            // so it stays unclickable while the list is hidden.
            btnFolder.isClickable = true
            if (animation == animTranslateOut) {
                filterLayout.visibility = View.GONE
            } else {
                btnCloseFolders.isClickable = true
            }
        }

        override fun onAnimationStart(p0: Animation?) {
        }
    }

    companion object {
        const val Event = "Event"

        /**
         * Starts multi mode without expecting a result; the choice comes back as an EventBus post
         * of the ImagesEvent built from tag, max and images.
         */
        fun start(context: Context, tag: Int, max: Int, images: List<String>?) {
            Intent(context, GalleryUI::class.java).apply {
                putExtra(Event, ImagesEvent(tag, max, images))
                context.startActivity(this)
            }
        }

        /**
         * Single-pick launcher: the result returns through onActivityResult with
         * RESULT_FIRST_USER.
         */
        fun start(context: Activity, requestCode: Int, fragment: Fragment? = null) {
            Intent(context, GalleryUI::class.java).apply {
                putExtra(Event, ImagesEvent().singleEnable(true))
                // When a fragment is given, it receives the result; otherwise the activity does.
                fragment?.startActivityForResult(this, requestCode) ?: context.startActivityForResult(this, requestCode)
            }

        }
    }
}
