/*
 * ViewHolder that caches child views by id in a SparseArray, so each id is searched with
 * findViewById once per holder. Each setter goes through getView and returns this so calls can be
 * chained.
 */
package com.base.library.adapter

import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

@Suppress("UNCHECKED_CAST")
class RecyclerHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

    private val mViews = SparseArray<View>()

    fun setText(id: Int, text: CharSequence?): RecyclerHolder {
        // A null text is shown as an empty string.
        getView<TextView>(id).text = text ?: ""
        return this
    }
    fun setSelect(id: Int, isSelect: Boolean): RecyclerHolder {
        getView<View>(id).isSelected = isSelect
        return this
    }
    fun setText(id: Int, @StringRes text: Int): RecyclerHolder {
        getView<TextView>(id).setText(text)
        return this
    }

    fun setImageRes(id: Int, icon: Int): RecyclerHolder {
        // A resource id of 0 leaves the current image unchanged.
        if (icon == 0) return this
        getView<ImageView>(id).setImageResource(icon)
        return this
    }

    /**
     * Throws ClassCastException if the view with this id does not implement Checkable.
     */
    fun setCheck(id: Int, check: Boolean): RecyclerHolder {
        (getView<View>(id) as Checkable).isChecked = check
        return this
    }

    fun setVisibility(id: Int, visible: Int): RecyclerHolder {
        getView<View>(id).visibility = visible
        return this
    }

    fun setOnClickListener(id: Int, listener: View.OnClickListener?): RecyclerHolder {
        getView<View>(id).setOnClickListener(listener)
        return this
    }
    fun setOnLongClickListener(id: Int, listener: (v: View)-> Boolean): RecyclerHolder {
        getView<View>(id).setOnLongClickListener(View.OnLongClickListener { listener(it) })
        return this
    }


    /**
     * The first request for an id searches itemView's subtree and caches the result. The cache
     * lives as long as the holder, across rebinds. The cast to T is unchecked, so asking for the
     * wrong type fails where the caller uses the result.
     */
    fun <T : View> getView(viewId: Int): T {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById<T>(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }
}
