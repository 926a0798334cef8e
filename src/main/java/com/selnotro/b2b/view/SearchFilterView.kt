/*
 * A slide-in filter panel collects a category choice, a price range and a number, and passes them
 * to a listener when the user confirms. The inflated layout holds a Flexbox-laid RecyclerView
 * whose header view carries the three text fields, and setDatas supplies the category chips to
 * SearchFilterAdapter. setVisibility is overridden: showing refills the fields from the last
 * committed values and slides the content in, while hiding only starts the slide-out, and the real
 * GONE is set from that animation's end callback. Committed values change only on the finish
 * button, so cancelling or resetting leaves them untouched until the next confirm.
 */
package com.selnotro.b2b.view

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.LinearLayout
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.decoration.GridDecoration
import com.base.library.utils.DisplayUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.SearchFilterAdapter
import com.selnotro.b2b.bean.FilterBean
import kotlinx.android.synthetic.main.view_mall_search_filter.view.*

class SearchFilterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val headerHolder: RecyclerHolder

    private val filterAdapter: SearchFilterAdapter

    private val animationIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in)

    private val animationOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out)

    // Committed category, written only by the finish button; showing the panel copies it back into
    // the adapter.
    var selectCate: FilterBean.Filter? = null
        private set

    // Committed bounds as entered text: null before the first finish, and an empty string if the
    // field was left blank at finish.
    var minPrice: String? = null
        private set

    var maxPrice: String? = null
        private set

    var number: String? = null
        private set

    var filterListener: FilterListener? = null
    // Set to true by setDatas and never cleared here.
    var hasData = false
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.view_mall_search_filter, this)
        // Below API 19 the recycler's top padding is dropped, and the other three sides are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            filterRecycler.setPadding(filterRecycler.paddingLeft, 0, filterRecycler.paddingRight, filterRecycler.paddingBottom)
        }

        // fillAfter keeps each animation's end state on contentLayout, so the content stays
        // off-screen until the view itself is gone.
        animationIn.fillAfter = true
        animationOut.fillAfter = true
        animationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                goneVisible()
            }
        })

        filterRecycler.layoutManager = FlexboxLayoutManager(context)
        // The header is inflated with filterRecycler as parent only for layout params and is not
        // attached; the adapter receives its itemView.
        headerHolder = RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_mall_filter_search_header, filterRecycler, false))
        val space = DisplayUtil.dp2px(context, 10f)
        filterRecycler.addItemDecoration(GridDecoration(context).setDivider(space, space))
        filterAdapter = SearchFilterAdapter(context, headerHolder.itemView)
        filterRecycler.adapter = filterAdapter

        // This goes through the overridden setVisibility, so it animates out and drops uncommitted
        // edits.
        btnCancel.setOnClickListener { visibility = View.GONE }
        btnReset.setOnClickListener {
            headerHolder.setText(R.id.etMinPrice, "")
            headerHolder.setText(R.id.etMaxPrice, "")
            headerHolder.setText(R.id.etNumber, "")
            // Reset clears only the on-screen inputs; the committed values stay until finish.
            filterAdapter.reset()
        }
        btnFinish.setOnClickListener {
            selectCate = filterAdapter.selectBean
            minPrice = (headerHolder.getView<EditText>(R.id.etMinPrice)).text.toString()
            maxPrice = (headerHolder.getView<EditText>(R.id.etMaxPrice)).text.toString()
            // Swap the bounds when the minimum was entered above the maximum
            if (!minPrice.isNullOrEmpty() && !maxPrice.isNullOrEmpty()) {
                // The comparison is numeric, not textual: min "500" and max "100" become min "100"
                // and max "500".
                if (minPrice!!.toInt() > maxPrice!!.toInt()) {
                    val temp = maxPrice
                    maxPrice = minPrice
                    minPrice = temp
                }
            }
            number = headerHolder.getView<EditText>(R.id.etNumber).text.toString()
            // The listener reads the committed values through the getters, before the panel is
            // hidden.
            filterListener?.filter()
            visibility = View.GONE
        }
    }

    // Calling super bypasses the override, which would otherwise start animationOut again instead
    // of hiding.
    private fun goneVisible() {
        super.setVisibility(View.GONE)
    }

    override fun setVisibility(visibility: Int) {
        // Stops any slide still running before the next one starts.
        clearAnimation()
        if (visibility == View.VISIBLE) {
            headerHolder.setText(R.id.etMinPrice, minPrice ?: "")
            headerHolder.setText(R.id.etMaxPrice, maxPrice ?: "")
            headerHolder.setText(R.id.etNumber, number ?: "")
            filterAdapter.selectBean = selectCate
            filterAdapter.notifyDataSetChanged()

            // The view is made visible first so the slide-in runs on a shown view.
            super.setVisibility(visibility)
            contentLayout.startAnimation(animationIn)
        } else {
            // The view is hidden once the slide-out animation ends
            contentLayout.startAnimation(animationOut)
        }
    }

    interface FilterListener {
        fun filter()
    }

    // Replaces the adapter's items with beans.
    fun setDatas(beans: List<FilterBean.Filter>) {
        hasData = true
        filterAdapter.resetNotify(beans)
    }
}
