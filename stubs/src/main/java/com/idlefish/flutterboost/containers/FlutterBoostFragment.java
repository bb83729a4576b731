// Stand-in for FlutterBoost's com.idlefish.flutterboost.containers.FlutterBoostFragment (FlutterBoost
// and the Flutter engine are not served). It is a fragment of the app's own Fragmentation base, as
// the app's tab code requires, showing an empty FlutterView for its page (no Dart draws it). While
// shown it attaches the shared engine to its activity and view and is the top container; while it
// lives FlutterContainerManager holds it under its unique id. The
// engine is shared by every container, so it outlives them all (destroyEngineWithFragment is kept
// in the arguments only).
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.idlefish.flutterboost.FlutterBoost;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Shown means resumed and not hidden: each show puts the fragment on top of the plugin's stack,
 * but the engine is attached only once, and detachEngine in onDestroyView undoes that, so hiding
 * and showing again keeps a single attachment.
 */
public class FlutterBoostFragment extends SupportFragment {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_URL_PARAM = "url_param";
    public static final String EXTRA_UNIQUE_ID = "unique_id";
    protected static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";
    protected static final String ARG_FLUTTERVIEW_TRANSPARENCY_MODE = "flutterview_transparency_mode";
    protected static final String ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY = "should_attach_engine_to_activity";
    protected static final String ARG_DESTROY_ENGINE_WITH_FRAGMENT = "destroy_engine_with_fragment";

    private static int nextId;

    private FlutterView flutterView;
    private boolean attached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterContainerManager.instance().addContainer(getUniqueId(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built without the render and transparency modes stored in the arguments, unlike the
        // library's FlutterBoostFragment, whose FlutterView uses them.
        flutterView = new FlutterView(inflater.getContext());
        flutterView.setContentDescription(getUrl());
        return flutterView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            didShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        didHide();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            didHide();
        } else if (isResumed()) {
            didShow();
        }
    }

    @Override
    public void onDestroyView() {
        detachEngine();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this container's own record goes; another one may have taken the id since.
        if (FlutterContainerManager.instance().findContainerById(getUniqueId()) == this) {
            FlutterContainerManager.instance().removeContainer(getUniqueId());
        }
    }

    private void didShow() {
        FlutterEngine engine = getFlutterEngine();
        if (engine == null) {
            return;
        }
        FlutterBoost.instance().getPlugin().onContainerAppeared(this);
        if (!attached && flutterView != null) {
            if (shouldAttachEngineToActivity()) {
                engine.getActivityControlSurface().attachToActivity(getActivity());
            }
            engine.getPlatformViewsController().attach(getActivity(), engine.getRenderer(), engine.getDartExecutor());
            engine.getPlatformViewsController().attachToView(flutterView);
            flutterView.attachToFlutterEngine(engine);
            attached = true;
        }
    }

    private void didHide() {
        FlutterEngine engine = getFlutterEngine();
        if (engine != null) {
            FlutterBoost.instance().getPlugin().onContainerDisappeared(this);
        }
    }

    private void detachEngine() {
        FlutterEngine engine = getFlutterEngine();
        if (attached && engine != null) {
            engine.getPlatformViewsController().detachFromView();
            if (shouldAttachEngineToActivity()) {
                engine.getActivityControlSurface().detachFromActivity();
            }
            flutterView.detachFromFlutterEngine();
        }
        attached = false;
    }

    public FlutterEngine getFlutterEngine() {
        return FlutterBoost.instance().getEngine();
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    public String getUrl() {
        return getArguments() == null ? null : getArguments().getString(EXTRA_URL);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrlParams() {
        return getArguments() == null ? null : (Map<String, Object>) getArguments().getSerializable(EXTRA_URL_PARAM);
    }

    public String getUniqueId() {
        return getArguments() == null ? null : getArguments().getString(EXTRA_UNIQUE_ID);
    }

    public RenderMode getRenderMode() {
        return RenderMode.valueOf(getArguments().getString(ARG_FLUTTERVIEW_RENDER_MODE, RenderMode.surface.name()));
    }

    public TransparencyMode getTransparencyMode() {
        return TransparencyMode.valueOf(getArguments().getString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, TransparencyMode.opaque.name()));
    }

    public boolean shouldAttachEngineToActivity() {
        return getArguments() == null || getArguments().getBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, true);
    }

    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private boolean destroyEngineWithFragment = false;
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.opaque;
        private boolean shouldAttachEngineToActivity = true;
        private String url = "/";
        private HashMap<String, Object> params;
        private String uniqueId;

        public CachedEngineFragmentBuilder() {
            this(FlutterBoostFragment.class);
        }

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> subclass) {
            fragmentClass = subclass;
        }

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            this.params = params == null ? null : params instanceof HashMap ? (HashMap<String, Object>) params : new HashMap<>(params);
            return this;
        }

        public CachedEngineFragmentBuilder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public CachedEngineFragmentBuilder destroyEngineWithFragment(boolean destroyEngineWithFragment) {
            this.destroyEngineWithFragment = destroyEngineWithFragment;
            return this;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttachEngineToActivity) {
            this.shouldAttachEngineToActivity = shouldAttachEngineToActivity;
            return this;
        }

        protected Bundle createArgs() {
            Bundle args = new Bundle();
            args.putBoolean(ARG_DESTROY_ENGINE_WITH_FRAGMENT, destroyEngineWithFragment);
            args.putString(ARG_FLUTTERVIEW_RENDER_MODE, renderMode != null ? renderMode.name() : RenderMode.surface.name());
            args.putString(ARG_FLUTTERVIEW_TRANSPARENCY_MODE, transparencyMode != null ? transparencyMode.name() : TransparencyMode.transparent.name());
            args.putBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            args.putString(EXTRA_URL, url);
            args.putSerializable(EXTRA_URL_PARAM, params);
            // A generated id is the url, an underscore and a process-wide counter, so two pages
            // for "/" get "/_1" then "/_2"; the library builds its id from a random UUID instead.
            args.putString(EXTRA_UNIQUE_ID, uniqueId != null ? uniqueId : url + "_" + (++nextId));
            return args;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterBoostFragment> T build() {
            try {
                T fragment = (T) fragmentClass.getDeclaredConstructor().newInstance();
                fragment.setArguments(createArgs());
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }
}
