/*
 * A row of centred dot images that marks the current ViewPager page. setIndicatorIcon stores the
 * drawable and spacing and then builds one ImageView per page. The listener from getPageListener
 * sends each selected page to setCheck, which leaves only that child in the selected state. Every
 * dot uses the same drawable, so the selected state is the only thing that tells them apart.
 */
package com.base.library.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {
    private int selectDrawable;
    //ImageView的marginLef值
    private int drawableMargin;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Each call returns a new listener. Only page selection acts on the dots; scrolling and state
     * changes are ignored.
     */
    public ViewPager.OnPageChangeListener getPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCheck(position);
            }
        };
    }

    public void setIndicatorIcon(@DrawableRes int selectDrawable, int drawableMargin, int pages) {
        // The drawable and margin are stored before setPages runs, because setPages reads both
        // fields.
        this.selectDrawable = selectDrawable;
        this.drawableMargin = drawableMargin;
        setPages(pages);
    }

    /**
     * 设置页码数
     */
    public void setPages(int pages) {
        // Rebuilding from an empty layout keeps the number of dots equal to pages. A count of zero
        // or less leaves the row empty.
        removeAllViews();
        for (int i = 0; i < pages; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(selectDrawable);
            if (i == 0) {
                imageView.setSelected(true);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the dots after the first get a left margin, so there is no gap before the first
            // dot.
            if (i > 0) lp.leftMargin = drawableMargin;
            imageView.setLayoutParams(lp);
            addView(imageView);
        }
    }

    /**
     * 设置选中
     */
    public void setCheck(int index) {
        int childCount = getChildCount();
        //index不在childCount范围内
        if (index < 0 || index >= childCount) {
            Log.e(PageIndicator.class.getSimpleName(), String.format("%s%s%s", "setCheck(", index, ")下标越界"));
            return;
        }
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
