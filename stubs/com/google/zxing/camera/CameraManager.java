// Stand-in for the scanner module's camera manager (com.google.zxing.camera; in no served artifact).
// The camera is a device this machine lacks: openDriver() opens nothing and no preview is drawn, so no
// frame is ever decoded; the preview resolution reported is the screen's, in landscape (as a back
// camera's preview is).
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

public class CameraManager {

    private final Context context;
    private boolean open;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void openDriver(SurfaceHolder holder) {
        open = true;
    }

    public synchronized void closeDriver() {
        open = false;
    }

    public Point getCameraResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
    }
}
