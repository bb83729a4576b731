// Stand-in for the zijunlin zxing capture library's callback (the library is not served).
package com.zijunlin.zxing;

import android.graphics.Bitmap;

public interface CaptureCallback {
    void onCameraError(Exception e);

    void onScanSuccess(String content, Bitmap bitmap);

    void onCameraCheckError(Exception e);
}
