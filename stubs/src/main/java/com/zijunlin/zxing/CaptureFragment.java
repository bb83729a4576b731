// Stand-in for the zijunlin zxing capture library's CaptureFragment (the library is not served).
// There is no camera here: a frame is handed in with decodeFrame(Bitmap) and scanned with the real
// zxing core, as a camera preview frame would be. After a hit, scanning pauses until
// restartPreviewAfterDelay, as in the library. The fragment's view shows the tip text.
package com.zijunlin.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptureCallback callback;
    private CharSequence tipText;
    private TextView tipView;
    private boolean scanning = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        tipView = new TextView(inflater.getContext());
        tipView.setText(tipText);
        root.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public void setCaptureCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setTipText(CharSequence text) {
        tipText = text;
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    public void restartPreviewAfterDelay(long delayMs) {
        handler.postDelayed(() -> scanning = true, delayMs);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Scans one frame. Returns the decoded text, or null when no code was found or scanning is
     * paused.
     */
    public String decodeFrame(Bitmap frame) {
        if (!scanning || frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            scanning = false;
            if (callback != null) {
                callback.onScanSuccess(result.getText(), frame);
            }
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
