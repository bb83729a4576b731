/*
 * Wraps a RouteMapView for route drawing, marker placement and camera moves, passing most calls
 * straight to it. createView builds a RelativeLayout that holds the map's view at zero alpha under
 * a white cover. It then calls the map's onCreate, registers a ready callback and attaches the
 * layout to the given parent. When the map reports ready while the fragment is added and its view
 * is resumed, the cover is removed, the map fades in over 160 ms and readyListener is notified. If
 * the view is not yet resumed, a one-shot lifecycle observer re-runs that check on the next
 * ON_RESUME. The lifecycle overrides only call through to the superclass.
 */
package com.mibetro.midrive.app.map.view;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.midrive.app.map.RouteMapView;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mapbox.geojson.Point;

import java.util.List;

import com.mibetro.midrive.base.map.listener.MapReadyListener;

/**
 * Most methods call mapView without a null check and so need createView to have run. Only
 * setLogoMargins and updateLogoPosition tolerate a null map.
 */
public class MapboxMapFragment extends BaseWheelFragment {
    Handler handler = new Handler(Looper.getMainLooper());
    RouteMapView mapView;
    /**
     * Read when the map reports ready, not at registration, so any listener set before that moment
     * is notified.
     */
    MapReadyListener readyListener;
    private RelativeLayout container;
    /**
     * White cover over the map. It is set to null once removed, so removal happens at most once.
     */
    private View overlayView;
    /**
     * The map's own view, kept so the ready callback can fade it in.
     */
    private View mapViewRoot;

    @Override
    public void showInfoBubble(String str, boolean bl, Coordinate coordinate, View view, int i, float f, float f1, float f2) {
        mapView.addMarkerAt(str, bl, coordinate, view, i, f, f1, f2);
    }

    @Override
    public void showOverlay(View view, View view1, List<Pair<Double, Double>> list, List<Integer> list1, int i, int i2, int i3, int i4, int i5, String str, float f) {
        mapView.drawRoute(view, view1, list, list1, i, i2, i3, i4, i5, str, f);
    }

    @Override
    public void setCenter(double latitude, double longitude) {
        // Passes a bearing of 0; setCenterZoom passes its bearing argument instead.
        mapView.moveCamera(latitude, longitude, 0f);
    }

    @Override
    public void setCenterZoom(double latitude, double longitude, float bearing) {
        mapView.moveCamera(latitude, longitude, bearing);
    }

    @Override
    public void setLogoMargins(MapGestureEvent gesture, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mapView != null)
            mapView.setLogoMargins(gesture, marginLeft, marginTop, marginRight, marginBottom);
    }

    @Override
    public void updateLogoPosition(MapAlignment alignment, float logoMargins, float logoVertical, float mapWidth, float mapHeight, float verticalMargin, boolean hasNavInfo) {
        if (mapView != null)
            mapView.setLogoPosition(alignment, logoMargins, logoVertical, mapWidth, mapHeight, verticalMargin, hasNavInfo);
    }

    @Override
    public void attachView(String id, View view) {
        // Same as the three-argument form, with null text.
        mapView.setMarkerView(id, view, null);
    }

    @Override
    public void attachView(String id, View view, String text) {
        mapView.setMarkerView(id, view, text);
    }

    @Override
    public void updateInfo(String id, Coordinate coordinate) {
        mapView.moveMarker(id, coordinate);
    }

    @Override
    public void setScale(String id, float rotation) {
        mapView.rotateMarker(id, rotation);
    }

    @Override
    public void setAnchor(String str, PointF pointF, String str2, float f) {
        mapView.updateMarker(str, pointF, str2, f);
    }

    @Override
    public void setReadyListener(MapReadyListener fragmentResultListener) {
        readyListener = fragmentResultListener;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new map is built on each call. The parameter container is the parent, while
        // this.container is the layout made here.
        mapView = new RouteMapView(getContext());
        this.container = new RelativeLayout(getContext());

        View inner = mapView.getMapView();
        mapViewRoot = inner;
        RelativeLayout.LayoutParams mapLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        inner.setLayoutParams(mapLp);
        // Alpha 0 hides the map until the ready callback fades it in.
        inner.setAlpha(0f);
        this.container.addView(inner);

        // addOverlayView reads the field container, so it must run after the field is assigned
        // above. Otherwise no cover would be added.
        addOverlayView();

        // The saved state goes to the map's onCreate before the ready callback is registered.
        mapView.onCreate(savedInstanceState);
        registerReadyCallback();
        
        if (readyListener != null) {
            setReadyListener(readyListener);
        }
        // Here container is the parent passed to createView, not the field.
        container.addView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Coordinate toLatLng(double lat, double lng) {
        Point point = Point.fromLngLat(lng, lat);
        return new Coordinate(lat, lng);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setZoom(float zoom) {
        mapView.setCameraBearing(zoom);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing if the layout or context is missing. Because it is added after the map view,
     * the cover draws above it.
     */
    private void addOverlayView() {
        if (container != null && getContext() != null) {
            overlayView = new View(getContext());
            RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(overlayParams);
            overlayView.setBackgroundColor(Color.WHITE);
            container.addView(overlayView);
        }
    }

    private void registerReadyCallback() {
        if (mapView == null) {
            return;
        }
        // Readiness for this map arrives through setRouteListener.
        mapView.setRouteListener(new MapReadyListener() {
            @Override
            public void onMapReady() {
                // Readiness reported after the fragment is detached is ignored.
                if (!isAdded()) {
                    return;
                }
                // If the view is not resumed, the reveal and readyListener wait until it resumes.
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_RESUME) {
                                // Removing the observer first makes it fire at most once.
                                owner.getLifecycle().removeObserver(this);
                                // This resolves to the enclosing MapReadyListener's onMapReady, so
                                // the isAdded and lifecycle checks run again before the reveal.
                                onMapReady();
                            }
                        }
                    });
                    return;
                }
                // Errors during the reveal are swallowed, so readyListener below is still
                // notified.
                try {
                    if (overlayView != null && container != null) {
                        container.removeView(overlayView);
                        overlayView = null;
                    }
                    if (mapViewRoot != null) {
                        // Fades the map from alpha 0 to 1 over 160 ms.
                        mapViewRoot.animate().alpha(1f).setDuration(160).start();
                    }
                } catch (Exception e) {
                    // ignore
                }
                // Notified only after the cover has been removed and the fade has started.
                if (readyListener != null) {
                    readyListener.onMapReady();
                }
            }
        });
    }
}
