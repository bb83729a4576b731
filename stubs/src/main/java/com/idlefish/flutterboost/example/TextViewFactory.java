// Stand-in for FlutterBoost's example platform-view factory com.idlefish.flutterboost.example.TextViewFactory
// (FlutterBoost's example code is not served): makes a plain view for the Flutter page to embed.
package com.idlefish.flutterboost.example;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class TextViewFactory extends PlatformViewFactory {
    public TextViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        TextView view = new TextView(context);
        if (args != null) {
            view.setText(String.valueOf(args));
        }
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
