/*
 * A TextView that shows a string and colours every occurrence of a key in a fixed foreground
 * colour, leaving the rest of the text plain.
 */
package com.base.library.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * 进行关键字匹配的TextView
 */
public class MatchingTextView extends AppCompatTextView {
    public MatchingTextView(Context context) {
        super(context);
    }

    public MatchingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置关键字
     */
    public void setMatchingText(String text, String key) {
        // Null text clears the view; an empty key shows the text with nothing highlighted.
        if (text == null) {
            setText("");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            setText(text);
            return;
        }

        // Matches never overlap, because the next search starts after the end of the previous
        // match. With text "aaa" and key "aa", only the span at index 0 is coloured, since the
        // search then resumes at index 2.
        int index = text.indexOf(key);

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        while (index != -1) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#123456")), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(key, index + key.length());
        }

        setText(spannable);
    }

}
