/*
 * Bottom dialog offering share targets in a four-column grid. Tapping one passes its SHARE_MEDIA
 * to the caller's onClick. The init block sizes and positions the window and fills the list. show
 * is overridden to request phone-state and storage permissions from the hosting BaseUI, and calls
 * the real show only from the handler's onGranted.
 */
package com.umeng.library

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 描述：分享dialog. mContext as BaseUI 当前显示的界面
 */
class ShareDialog(private val mContext: BaseUI, val onClick: (type: SHARE_MEDIA) -> Unit)
    : Dialog(mContext, R.style.dialog_bottom) {

    class ShareType(val name: String, val icon: Int, val type: SHARE_MEDIA)

    init {
        /**
         * Inflated with a null parent, so the layout's own width parameters are ignored;
         * minimumWidth below stretches it to the screen width instead.
         */
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        mContext.windowManager.defaultDisplay.getMetrics(metrics)
        view.minimumWidth = metrics.widthPixels
        /**
         * Bottom gravity plus the re-applied attributes pin the dialog to the lower edge of the
         * screen.
         */
        window!!.attributes.gravity = Gravity.BOTTOM
        onWindowAttributesChanged(window!!.attributes)
        setCanceledOnTouchOutside(true)
        /**
         * setContentView must come before findViewById, which searches only the content that has
         * just been set.
         */
        setContentView(view)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mContext, 4)
        val list = ArrayList<ShareType>()
        list.add(ShareType("朋友圈", R.mipmap.share_friend, SHARE_MEDIA.WEIXIN_CIRCLE))
        list.add(ShareType("微信", R.mipmap.share_wechat, SHARE_MEDIA.WEIXIN))
        /**
         * List order is grid order: with four columns, these three targets fill part of the first
         * row.
         */
        list.add(ShareType("QQ", R.mipmap.share_qq, SHARE_MEDIA.QQ))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = ShareAdapter(mContext, list, onClick)
    }

    /**
     * Declared inner so it can use the dialog's mContext when inflating rows. The beans are copied
     * into a mutable list for the base adapter.
     */
    inner class ShareAdapter(context: Context, beans: List<ShareType>, val onClick: (type: SHARE_MEDIA) -> Unit) : BaseRecyclerAdapter<ShareType>(context, beans.toMutableList()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShareType) {
            holder.setImageRes(R.id.ivIcon, bean.icon)
            holder.setText(R.id.tvName, bean.name)
            holder.itemView.setOnClickListener {
                // Tapping does not dismiss the dialog, and onClick receives only the share type.
                onClick.invoke(bean.type)
            }
        }

    }

    override fun show() {
        val permissionArray = arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        mContext.requestPermission(permissionArray, object : PermissionHandler() {
            override fun onGranted() {
                // super@ShareDialog reaches Dialog.show, because a plain show() here would call
                // this override and request the permissions again.
                super@ShareDialog.show()
            }
        })
    }
}
