// Stand-in for Android-PickerView's selection callback (com.bigkoo.pickerview, not served here):
// the chosen index of each level, and the view that confirmed it.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
