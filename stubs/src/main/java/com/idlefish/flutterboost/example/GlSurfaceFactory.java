// Stand-in for FlutterBoost's example platform-view factory com.idlefish.flutterboost.example.GlSurfaceFactory
// (FlutterBoost's example code is not served): makes a plain view for the Flutter page to embed.
package com.idlefish.flutterboost.example;

import android.content.Context;
import android.view.View;


import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class GlSurfaceFactory extends PlatformViewFactory {
    public GlSurfaceFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        View view = new View(context);
        return new PlatformView() {
            @Override
            public View getView() {
                return view;
            }

            @Override
            public void dispose() {
            }
        };
    }
}
