/*
 * A RecyclerView whose height can be capped in pixels.
 */
package com.base.library.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 限制最大高度的列表
 */
public class MaxRecyclerView extends RecyclerView {
    private int maxHeight = 0;

    public MaxRecyclerView(Context context) {
        super(context);
    }

    public MaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Measures again so the new cap applies.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A cap above 0 replaces the parent's height spec with AT_MOST maxHeight, so short lists
        // wrap and long ones stop at the cap; 0 keeps the parent's spec.
        super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
