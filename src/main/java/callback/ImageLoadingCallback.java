package callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one image load (ImageLoadService). onLoadingFailed carries an error code.
 */
public interface ImageLoadingCallback {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, int errorCode);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);

}
