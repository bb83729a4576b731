/*
 * Keeps a single PlatformViewsController alive across engine attach and detach cycles instead of
 * tearing it down. attach forwards only the first call and records the application context plus a
 * placeholder FlutterView built from it. detach never detaches; it uses reflection to point the
 * superclass's context field at that application context. attachToView and detachFromView track
 * the current FlutterView. Switching views strips platform-view wrapper children from the old view
 * first, and detaching from a view rebinds the controller to the placeholder.
 */
package flutter.gpu;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.view.TextureRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WrappedPlatformViewsController extends PlatformViewsController {
    private Context appContext;
    private boolean attached = false;
    private FlutterView flutterView = null;
    private FlutterView placeholderView = null;

    @Override
    public void attach(@Nullable Context context, @NonNull TextureRegistry textureRegistry, @NonNull DartExecutor dartExecutor) {
        // The application context and placeholder are created once, from the first non-null
        // context; if no context has arrived yet, both stay null.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            placeholderView = new FlutterView(appContext);
        }
        // A null caller context falls back to the stored application context.
        Context currentCtx = context == null ? appContext : context;
        // Later calls return here, so the superclass is attached exactly once.
        if (attached) return;
        super.attach(currentCtx, textureRegistry, dartExecutor);
        attached = true;
    }

    @Override
    public void attachToView(@NonNull FlutterView view) {
        // Attaching the view that is already bound falls through both branches and does nothing.
        if (flutterView == null) {
            super.attachToView(view);
            flutterView = view;
        } else if (view != flutterView) {
            // Wrappers still sitting in the previous view are removed before the new view is
            // bound.
            removePlatformViewWrappers();
            super.attachToView(view);
            flutterView = view;
        }
    }

    @Override
    public void detach() {
        // Stays attached; only points the superclass context at the application context.
        try {
            Class<?> parentClass = getClass().getSuperclass();
            // Looks up a superclass field named context by reflection; any failure is swallowed,
            // and detach then has no effect.
            Field context = parentClass.getDeclaredField("context");
            context.setAccessible(true);
            context.set(this, appContext);
        } catch (Exception e) { }
    }

    @Override
    public void detachFromView() {
        // Acts only while a view is bound. After flutterView is cleared, attachToView sees null
        // and binds the placeholder.
        if (flutterView != null) {
            super.detachFromView();
            flutterView = null;
            attachToView(placeholderView);
        }
    }

    /**
     * Matching children are collected first and removed afterwards, because removing during the
     * index loop would shift later children and skip some. A child matches when its class name
     * contains PlatformViewWrapper or when it is a FlutterMutatorView.
     */
    public void removePlatformViewWrappers() {
        if (flutterView != null) {
            List<View> wrappers = new ArrayList<>();
            int count = flutterView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = flutterView.getChildAt(i);
                String name = view.getClass().getName();
                if (name.contains("PlatformViewWrapper") || view instanceof FlutterMutatorView) {
                    wrappers.add(view);
                }
            }
            if (!wrappers.isEmpty()) {
                for (View view : wrappers) {
                    flutterView.removeView(view);
                }
            }
        }
    }
}
