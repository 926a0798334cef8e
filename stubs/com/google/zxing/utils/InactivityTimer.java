// Stand-in for the scanner module's inactivity timer (com.google.zxing.utils; in no served artifact):
// finishes the scanning activity after five minutes without a scan while it is resumed.
package com.google.zxing.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean resumed;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    /** Restarts the countdown. */
    public synchronized void onActivity() {
        handler.removeCallbacks(finish);
        if (resumed) handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    public synchronized void onResume() {
        resumed = true;
        onActivity();
    }

    public synchronized void onPause() {
        resumed = false;
        handler.removeCallbacks(finish);
    }

    public void shutdown() {
        onPause();
    }
}
