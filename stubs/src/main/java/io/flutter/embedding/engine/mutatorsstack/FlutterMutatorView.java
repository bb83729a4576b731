// Stand-in for Flutter's io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView (the Flutter
// engine is not served): the wrapper view of one platform view.
package io.flutter.embedding.engine.mutatorsstack;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterMutatorView extends FrameLayout {
    public FlutterMutatorView(Context context) {
        super(context);
    }
}
