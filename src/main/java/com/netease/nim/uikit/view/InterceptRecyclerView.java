/*
 * A RecyclerView that lets an optional listener claim touch events before the usual RecyclerView
 * interception runs.
 */
package com.netease.nim.uikit.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptRecyclerView extends RecyclerView {

    private InterceptListener listener;

    public void setInterceptListener(InterceptListener listener) {
        this.listener = listener;
    }

    public InterceptRecyclerView(Context context) {
        super(context);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When the listener returns true, the event is intercepted and the built-in check is
        // skipped. With no listener, or a false result, the view behaves like a plain
        // RecyclerView.
        if (listener != null && listener.onInterceptTouchEvent(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    public interface InterceptListener {
        boolean onInterceptTouchEvent(MotionEvent e);
    }
}
