/*
 * Hosts a TripRouteMap for trip replay: drawing and playing wheel paths, custom markers, display
 * mode, snapshots and camera moves. createView wraps the map's view in a TouchBlockLayout at zero
 * alpha beneath a white cover. It then calls the map's onCreate, registers a ready callback and
 * attaches the layout to the parent. Until then, most command methods return without effect
 * because they check mapView for null. The fragment's pause, resume, save-state and destroy-view
 * callbacks are passed on to the map. On ready, the cover is removed, the map fades in and
 * readyListener is called; this is deferred to the next ON_RESUME if the view is not resumed.
 * setTouchBlocked lets the layout drop touch events.
 */
package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.midrive.app.map.TripRouteMap;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.List;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.MapAnimationListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.MarkerClickListener;
import com.mibetro.midrive.base.map.listener.SnapshotListener;

public class WheelMapFragment extends BaseWheelFragment {
    /**
     * White cover over the map until it is ready. It is set to null once removed, so it is removed
     * at most once.
     */
    private View overlayView;
    private RelativeLayout container;
    /**
     * Created in createView. Inside createView, a local variable named mapView shadows this field
     * and holds the map's view instead.
     */
    private TripRouteMap mapView;
    /**
     * Read when the map reports ready, so any listener set before that moment is notified.
     */
    private MapReadyListener readyListener;
    /**
     * The map's own view, kept so the ready callback can fade it in.
     */
    private View mapViewRoot;

    @Override
    public void showInfoBubble(String str, boolean bl,
                               Coordinate coordinate, View view,
                               int i, float f0, float f1,
                               float f2) {
        if (mapView != null)
        mapView.addCustomMarker(str, bl, coordinate, view, i, f0, f1, f2);
    }

    @Override
    public void resetMap() {
        // The superclass reset runs first, then the map is cleared if it exists.
        super.resetMap();
        if (mapView != null)
            mapView.clear();
    }

    @Override
    public void drawWheelPath(List<WheelPathPoint> path, boolean cacheable, int i12, String coordinateType) {
        if (mapView != null)
            mapView.drawRoute(path, cacheable, i12, coordinateType);
    }

    @Override
    public void setCenter(double lat, double lng) {
        if (mapView != null)
            mapView.moveCamera(lat, lng);
    }

    @Override
    public void setTouchBlocked(boolean blocked) {
        // Read by TouchBlockLayout on each touch dispatch, so the change applies from the next
        // event onward.
        this.touchBlocked = blocked;
    }

    /**
     * Starts false, so touches reach the map until setTouchBlocked(true) is called.
     */
    private boolean touchBlocked;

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
    public void setMapMode(int mode, boolean z) {
        if (mapView != null)
            mapView.setDisplayMode(mode, z);
    }

    @Override
    public void setLayerOptions(MapAnimationListener mapLayerOptions) {
        if (mapView != null)
            mapView.setPlaybackListener(mapLayerOptions);
    }

    @Override
    public void setStyleOptions(MapStateListener mapStyleOptions) {
        if (mapView != null)
            mapView.setIdleListener(mapStyleOptions);
    }

    @Override
    public void setReadyListener(MapReadyListener fragmentResultListener) {
        readyListener = fragmentResultListener;
    }

    @Override
    public void addMarker(MarkerClickListener markerOptions) {
        if (mapView != null)
            mapView.setMarkerClickListener(markerOptions);
    }

    @Override
    public void setPathListener(SnapshotListener pathListener) {
        if (mapView != null)
            mapView.takeSnapshot(pathListener);
    }

    @Override
    public void drawWheelPaths(List<WheelPathPoint> path, List<List<WheelPathPoint>> paths, boolean rideHighlight, double suggestedCameraDuration) {
        if (mapView != null)
            mapView.playRoute(path, paths, rideHighlight, suggestedCameraDuration);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TripRouteMap(getContext());
        // A TouchBlockLayout instead of a plain RelativeLayout, so setTouchBlocked can stop
        // touches over the whole map area.
        this.container = new TouchBlockLayout(getContext());

        // The map stays transparent under a white cover until it reports ready.
        View mapView = this.mapView.getView();
        mapViewRoot = mapView;
        RelativeLayout.LayoutParams mapLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(mapLp);
        // Alpha 0 hides the map until the ready callback fades it in.
        mapView.setAlpha(0f);
        this.container.addView(mapView);

        // addOverlayView reads the field container, so it must run after the assignment above.
        // Because it is added after the map view, the cover draws above it.
        addOverlayView();

        // The saved state goes to the map before the ready callback is registered.
        this.mapView.onCreate(savedInstanceState);
        registerReadyCallback();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Here container is the parent passed to createView, not the field.
        container.addView(this.container, params);

        if (readyListener != null) {
            setReadyListener(readyListener);
        }
    }

    @Override
    public Coordinate toLatLng(double lat, double lng) {
        // With a map, the map builds the coordinate. Without one, a plain Coordinate of the same
        // lat and lng is returned.
        return mapView != null ? mapView.createLatLng(lat, lng) : new Coordinate(lat, lng);
    }

    @Override
    public void setWheelPath(List<WheelPathPoint> path) {
        if (mapView != null)
            mapView.zoomToSpan(path);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map's onDestroy is tied to the fragment's view, not to the fragment itself.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes into the same bundle as the fragment. createView passes the restored
        // bundle back through the map's onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void setZoom(Double minZoom) {
        if (mapView != null)
            mapView.redrawMarkers(minZoom);
    }

    /**
     * A non-static inner class, so it can read the outer fragment's touchBlocked field.
     */
    class TouchBlockLayout extends RelativeLayout {

        public TouchBlockLayout(Context context) {
            super(context);
        }

        public TouchBlockLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchBlockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false reports the event as unhandled and skips dispatch to children, so
            // neither the map nor the cover receives it.
            if (touchBlocked) {
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
    }

    private void addOverlayView() {
        // Does nothing if the layout or context is missing.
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
        mapView.setReadyListener(new MapReadyListener() {
            @Override
            public void onMapReady() {
                // Readiness reported after the fragment is detached is ignored.
                if (!isAdded()) {
                    return;
                }
                // If the view is not resumed, the reveal and readyListener wait until the view resumes.
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                    // Inside the observer, this refers to the observer itself, so the ready
                    // listener is kept in self for the re-run.
                    final MapReadyListener self = this;
                    final Lifecycle viewLifecycle = getViewLifecycleOwner().getLifecycle();
                    viewLifecycle.addObserver(new LifecycleEventObserver() {
                        @Override
                        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_RESUME) {
                                // Removing the observer first makes it fire at most once.
                                // self.onMapReady then repeats the isAdded and lifecycle checks.
                                viewLifecycle.removeObserver(this);
                                self.onMapReady();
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
                if (readyListener != null) {
                    readyListener.onMapReady();
                }
            }
        });
    }
}
