// Stand-in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityControlSurface (the
// Flutter engine is not served).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
