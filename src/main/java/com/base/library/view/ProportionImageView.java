/*
 * An ImageView whose size follows a height-to-width ratio read from the ratio attribute. When
 * exactly one dimension is fixed, onMeasure works out the other from the ratio. In all other cases
 * the normal ImageView measuring is used.
 */
package com.base.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.base.library.R;

/**
 * 能根据比例自适应的ImageView，在layout_width、layout_height设置为wrap_content或者至少有一个match_parent的情况使用
 */
public class ProportionImageView extends ImageView {

    private float ratio;

    public ProportionImageView(Context context) {
        super(context);
    }

    public ProportionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProportionImageView, defStyleAttr, 0);
        // The ratio defaults to 0 when the attribute is not set, and onMeasure then always
        // measures normally.
        ratio = ta.getFloat(R.styleable.ProportionImageView_ratio, 0f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthWithoutPadding = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightWithoutPadding = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0f) {
            // Height is the width times the ratio, rounded to the nearest pixel. For example,
            // width 300 with ratio 0.5 gives 150.5 + 0.5, which truncates to 151.
            int heightWithPadding = (int) (widthWithoutPadding * ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightWithPadding, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthWithoutPadding, heightWithPadding);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && ratio != 0f) {
            // Width is the height divided by the ratio. For example, height 200 with ratio 0.5
            // gives 400.
            int widthWithPadding = (int) (heightWithoutPadding / ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthWithPadding, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthWithPadding, heightWithoutPadding);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
