// Stand-in for the scanner module's host interface (com.google.zxing.open.DecodeHelper; the scanner
// helpers are in no served artifact): what the decode helper needs from the scanning screen.
package com.google.zxing.open;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;

public interface DecodeHelper {

    CameraManager getCameraManager();

    /** The scan window, in camera preview pixels. */
    Rect getCropRect();

    Handler getQrcodeDecodeHelper();

    void handleDecode(Result result, Bundle bundle);
}
