// Stand-in for the nine-grid image library's view (com.selnotro.view.NineGridImageView; no registry
// serves it): shows up to nine images in square cells, one column for one image, two for up to four,
// three beyond, each image drawn by the adapter. setAdapter's parameter is raw on purpose: the app
// passes a NineGridImageViewAdapter<String> through a NineGridImageView<*> synthetic view.
package com.selnotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX = 9;
    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private final List<T> images = new ArrayList<>();

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(NineGridImageViewAdapter adapter) {
        this.adapter = adapter;
        bind();
    }

    /** null or an empty list clears the grid; images past the ninth are not shown. */
    public void setImagesData(List<T> list) {
        images.clear();
        if (list != null) images.addAll(list.subList(0, Math.min(MAX, list.size())));
        while (getChildCount() > images.size()) removeViewAt(getChildCount() - 1);
        while (getChildCount() < images.size()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        bind();
        requestLayout();
    }

    private void bind() {
        if (adapter == null) return;
        for (int i = 0; i < images.size(); i++) {
            adapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), images.get(i));
        }
    }

    private int columns() {
        int n = images.size();
        return n <= 1 ? 1 : n <= 4 ? 2 : 3;
    }

    private int rows() {
        int c = columns();
        return (images.size() + c - 1) / c;
    }

    private int cell;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int c = columns();
        int rows = rows();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (c - 1)) / c);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (rows > 0) {
                cell = Math.min(cell, Math.max(0, (height - getPaddingTop() - getPaddingBottom() - gap * (rows - 1)) / rows));
            }
        } else {
            height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : cell * rows + gap * (rows - 1));
        }
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(cellSpec, cellSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int c = columns();
        int rows = rows();
        // The grid is centred when the view is larger than it (a fixed-size avatar).
        int gridWidth = c * cell + (c - 1) * gap;
        int gridHeight = rows * cell + Math.max(0, rows - 1) * gap;
        int left0 = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - gridWidth) / 2);
        int top0 = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - gridHeight) / 2);
        for (int i = 0; i < getChildCount(); i++) {
            int left = left0 + (i % c) * (cell + gap);
            int top = top0 + (i / c) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
