/*
 * Hosts a DMapView in a full-size RelativeLayout and forwards map commands to it: fences, pulses,
 * info windows, zoom buttons, logo placement and moves to the current location. createView builds
 * the map, keeps its view at zero alpha under a white cover view, and gives the map the selection,
 * POI and ready listeners. Until createView has run, every forwarding method returns without
 * effect because each one checks mapView for null. When the map reports ready, the cover is
 * removed, the map fades in and the captured ready listener is called. onDestroyView detaches the
 * map's listeners.
 */
package com.mibetro.midrive.app.map.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.map.DMapView;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.MapListener;

public class DMapFragment extends BaseMapFragment {
    /**
     * Created in createView and null before that, which is why each command method checks it
     * first.
     */
    private DMapView mapView;
    private RelativeLayout container;
    /**
     * White cover over the map until it is ready. It is set to null after removal, so the ready
     * callback removes it at most once.
     */
    private View overlayView;
    /**
     * Stored by setListener but passed to the map only in createView, so it must be set before the
     * view is created to reach the map.
     */
    private MapListener mapListener;

    @Override
    public void clearOverlays() {
        if (mapView == null) {
            return;
        }
        mapView.reset();
    }

    @Override
    public void setFence(double lat, double lng, int radius, String address, int iconRes, int strokeWidth, int fillColor, int strokeColor) {
        if (mapView == null) {
            return;
        }
        mapView.setFence(lat, lng, radius, address, iconRes, strokeWidth, fillColor, strokeColor);
    }

    @Override
    public void setFenceRadius(int value) {
        if (mapView == null) {
            return;
        }
        mapView.setFenceRadius(value);
    }

    @Override
    public void stopPulse() {
        if (mapView == null) {
            return;
        }
        mapView.stopPulse();
    }

    @Override
    public void resumeMap() {
        if (mapView == null) {
            return;
        }
        mapView.refresh();
    }

    @Override
    public void showInfoWindow(double lat, double lng, View v, boolean flag) {
        if (mapView == null) {
            return;
        }
        mapView.setTargetPosition(lat, lng, v, flag);
    }

    @Override
    public void setGesture(MapGestureEvent event, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (mapView != null) {
            mapView.setLogoMargins(event, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    @Override
    public void updateLogoPosition(MapAlignment alignment, float logoMargins, float logoVertical, float mapWidth, float mapHeight, float verticalMargin, boolean hasNavInfo) {
        if (mapView != null) {
            mapView.setLogoPosition(alignment, logoMargins, logoVertical, mapWidth, mapHeight, verticalMargin, hasNavInfo);
        }
    }

    @Override
    public void refreshMap() {
        if (mapView != null) {
            mapView.requestLocationGeocode();
        }
    }

    @Override
    public void setListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void setZoomButtons(ImageView buttonIn, ImageView buttonOut) {
        if (mapView == null) {
            return;
        }
        mapView.bindZoomButtons(buttonIn, buttonOut);
    }

    @Override
    public void pulseAt(double latitude, double longitude) {
        if (mapView == null) {
            return;
        }
        mapView.pulseAt(latitude, longitude);
    }

    @Override
    public void centerOnLocation() {
        if (mapView == null) {
            return;
        }
        mapView.moveToCurrentLocation();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        mapView = new DMapView(getContext());
        mapView.setSelectionListener(selectionListener);
        // Hands over whatever mapListener holds right now. A later setListener call updates the
        // field but not the map.
        mapView.setPoiListener(mapListener);

        container = new RelativeLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View amapView = mapView.getMapView();
        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        amapView.setLayoutParams(mapParams);
        // Alpha 0 keeps the map invisible behind the cover until onMapReady fades it in.
        amapView.setAlpha(0f);
        container.addView(amapView);

        overlayView = new View(getContext());
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(overlayParams);
        overlayView.setBackgroundColor(Color.WHITE);
        // Added after the map view, so RelativeLayout draws it on top and the map is hidden behind
        // white.
        container.addView(overlayView);

        // Copied into a final local, so the callback notifies the listener that was set when
        // createView ran, not one assigned later.
        final MapReadyListener listener = readyListener;
        mapView.setReadyListener(new MapReadyListener(){
            @Override
            public void onMapReady() {
                // If the view is already destroyed when ready fires, the call is ignored and the
                // outer listener is not notified.
                if (getViewLifecycleOwner().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                // Errors while removing the cover or starting the fade are swallowed, so the outer
                // listener below is still notified.
                try {
                    if (overlayView != null && container != null) {
                        container.removeView(overlayView);
                        overlayView = null;
                    }
                    // Fades the map from alpha 0 to 1 over 160 ms.
                    amapView.animate().alpha(1f).setDuration(160).start();
                } catch (Exception e) {
                    // ignore
                }
                if (listener != null) {
                    listener.onMapReady();
                }
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The parent group receives the container, which holds the map and the cover, at full
        // size.
        group.addView(container, params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView == null) {
            return;
        }
        // Runs after the superclass has torn down the view. It is skipped if createView never ran.
        mapView.detachListeners();
    }
}
