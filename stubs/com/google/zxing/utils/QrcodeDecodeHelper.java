// Stand-in for the scanner module's decode handler (com.google.zxing.utils; in no served artifact).
// It would decode camera preview frames; the stand-in camera gives none, so it only holds its place
// on the main thread until quitSynchronously().
package com.google.zxing.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.open.DecodeHelper;

public class QrcodeDecodeHelper extends Handler {

    private final DecodeHelper decodeHelper;
    private final CameraManager cameraManager;
    private final int decodeMode;

    public QrcodeDecodeHelper(DecodeHelper decodeHelper, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.decodeHelper = decodeHelper;
        this.cameraManager = cameraManager;
        this.decodeMode = decodeMode;
    }

    public void quitSynchronously() {
        removeCallbacksAndMessages(null);
    }
}
