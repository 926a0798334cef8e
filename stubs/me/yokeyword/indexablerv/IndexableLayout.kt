// Stand-in for me.yokeyword.indexablerv.IndexableLayout (not served here): a RecyclerView showing the
// header adapters' rows first, then a title row per letter and the entities under it, with a letter
// bar at the right edge that scrolls to a group and shows the touched letter in an overlay.
// Only the members the app calls.
package me.yokeyword.indexablerv

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Flattens the header adapters' rows and the IndexableAdapter's sorted items into one row list for
 * an inner RecyclerView adapter, and records each index letter with the position of its first row.
 * setAdapter and addHeaderAdapter install an observer, so any later notifyDataSetChanged rebuilds
 * that list; a letter that appears twice keeps only its first position. The side bar draws the
 * letters centred vertically and maps a touch's y to a slot 1.5 text heights tall. It then scrolls
 * that row to the top and shows the letter in the overlay until the finger lifts.
 */
class IndexableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private class Row(val type: Int, val title: String? = null, val data: Any? = null, val header: IndexableHeaderAdapter<*>? = null)

    private val recyclerView = RecyclerView(context)
    private val indexBar = IndexBar(context)
    private val letterOverlay = TextView(context)
    private val listAdapter = ListAdapter()
    private var adapter: IndexableAdapter<*>? = null
    private val headers = ArrayList<IndexableHeaderAdapter<*>>()
    private val rows = ArrayList<Row>()
    private val indexes = ArrayList<String>()
    private val indexPositions = ArrayList<Int>()
    private val observer = Runnable { rebuild() }

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indexBar, LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END))
        letterOverlay.gravity = Gravity.CENTER
        letterOverlay.setTextColor(Color.WHITE)
        letterOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        letterOverlay.visibility = View.GONE
        setOverlayColor(Color.DKGRAY)
        addView(letterOverlay, LayoutParams(dp(72), dp(72), Gravity.CENTER))
    }

    /** The letterOverlay showing the touched letter gets the colour resource [colorRes]. */
    fun setOverlayStyle_MaterialDesign(colorRes: Int) {
        setOverlayColor(ContextCompat.getColor(context, colorRes))
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun <T : IndexableEntity> setAdapter(adapter: IndexableAdapter<T>) {
        this.adapter?.observer = null
        this.adapter = adapter
        adapter.observer = observer
        rebuild()
    }

    fun addHeaderAdapter(adapter: IndexableHeaderAdapter<*>) {
        if (headers.contains(adapter)) return
        headers.add(adapter)
        adapter.observer = observer
        rebuild()
    }

    private fun setOverlayColor(color: Int) {
        letterOverlay.background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = dp(8).toFloat()
        }
    }

    private fun rebuild() {
        rows.clear()
        indexes.clear()
        indexPositions.clear()
        for (header in headers) {
            addIndex(header.index, rows.size)
            if (header.indexTitle != null && adapter != null) rows.add(Row(TYPE_TITLE, header.indexTitle))
            header.headerDatas.forEach { rows.add(Row(header.itemViewType, data = it, header = header)) }
        }
        adapter?.let { a ->
            var last: String? = null
            a.items.forEachIndexed { i, entity ->
                val letter = a.letters[i]
                if (letter != last) {
                    addIndex(letter, rows.size)
                    rows.add(Row(TYPE_TITLE, letter))
                    last = letter
                }
                rows.add(Row(TYPE_CONTENT, data = entity))
            }
        }
        listAdapter.notifyDataSetChanged()
        indexBar.invalidate()
    }

    private fun addIndex(index: String?, position: Int) {
        if (index == null || indexes.contains(index)) return
        indexes.add(index)
        indexPositions.add(position)
    }

    private fun scrollToIndex(i: Int) {
        val position = indexPositions[i]
        val manager = recyclerView.layoutManager
        if (manager is LinearLayoutManager) manager.scrollToPositionWithOffset(position, 0)
        else recyclerView.scrollToPosition(position)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private inner class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int) = rows[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TYPE_TITLE -> adapter!!.onCreateTitleViewHolder(parent)
            TYPE_CONTENT -> adapter!!.onCreateContentViewHolder(parent)
            else -> headers.first { it.itemViewType == viewType }.onCreateContentViewHolder(parent)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            when (row.type) {
                TYPE_TITLE -> adapter!!.onBindTitleViewHolder(holder, row.title)
                TYPE_CONTENT -> (adapter as IndexableAdapter<IndexableEntity>).onBindContentViewHolder(holder, row.data as IndexableEntity)
                else -> (row.header as IndexableHeaderAdapter<Any?>).onBindContentViewHolder(holder, row.data)
            }
        }
    }

    /** The letters down the right edge; touching one scrolls to its group. */
    private inner class IndexBar(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.GRAY
            textAlign = Paint.Align.CENTER
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        }

        private fun itemHeight() = paint.textSize * 1.5f

        private fun startY() = (height - itemHeight() * indexes.size) / 2

        override fun onDraw(canvas: Canvas) {
            val h = itemHeight()
            indexes.forEachIndexed { i, index ->
                canvas.drawText(index, width / 2f, startY() + h * i + h * 0.75f, paint)
            }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (indexes.isEmpty()) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    val i = Math.floor(((event.y - startY()) / itemHeight()).toDouble()).toInt()
                    if (i in indexes.indices) {
                        scrollToIndex(i)
                        letterOverlay.text = indexes[i]
                        letterOverlay.visibility = View.VISIBLE
                    }
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> letterOverlay.visibility = View.GONE
            }
            return true
        }
    }

    private companion object {
        const val TYPE_TITLE = Int.MIN_VALUE + 1
        const val TYPE_CONTENT = Int.MIN_VALUE + 2
    }
}
