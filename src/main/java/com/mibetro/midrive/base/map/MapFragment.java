/*
 * onCreateView returns a fresh full-size FrameLayout and lets the subclass fill it through
 * createView, so subclasses never build their own root. Every operation in the first group has an
 * empty or fallback body, so a fragment that does not override one just ignores the call. The
 * fallbacks are that clearOverlays resets the map, toLatLng returns its input unchanged and
 * startRoute reports an error. The second group only renames calls and forwards the arguments
 * unchanged, so overriding one operation covers all of its aliases.
 */
package com.mibetro.midrive.base.map;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.map.listener.MapAnimationListener;
import com.mibetro.midrive.base.map.listener.MapListener;
import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.MarkerClickListener;
import com.mibetro.midrive.base.map.listener.RouteCallback;
import com.mibetro.midrive.base.map.listener.SnapshotListener;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.List;

/**
 * A map shown as a fragment. The plug-in's map fragments put their view into the root given to
 * createView and override the operations they support; the rest do nothing. Callers name some
 * operations differently: those names (further down) lead to the same operations.
 */
public abstract class MapFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is built here rather than by the subclass, so createView only has to add
        // children to it.
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The root asks to fill its container in both directions.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        createView(inflater, root, savedInstanceState);
        return root;
    }

    /**
     * container is the FrameLayout root built in onCreateView, into which the subclass places its
     * map view.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    // ---- operations of the plug-in's fragments ----

    public void setReadyListener(MapReadyListener listener) {
    }

    /**
     * Does nothing by default, like most operations below, so callers get no error when a map
     * lacks a feature.
     */
    public void setListener(MapListener mapListener) {
    }

    public void setZoomButtons(ImageView buttonIn, ImageView buttonOut) {
    }

    /**
     * Clearing defaults to a reset, so a subclass that overrides only resetMap also handles
     * clearOverlays, clearMap and clearFence.
     */
    public void clearOverlays() {
        resetMap();
    }

    public void resetMap() {
    }

    /** A fence: centre, radius, label, icon and colours. */
    public void setFence(double lat, double lng, int radius, String label, int icon, int textColor, int fillColor, int strokeColor) {
    }

    /** A view marker at a point, optionally centring the camera on it. */
    public void showInfoWindow(double lat, double lng, View view, boolean center) {
    }

    public void setFenceRadius(int radius) {
    }

    public void stopPulse() {
    }

    /**
     * BaseMapFragment.clearSelection calls this.
     */
    public void resumeMap() {
    }

    public void refreshMap() {
    }

    public void pulseAt(double latitude, double longitude) {
    }

    public void centerOnLocation() {
    }

    /** Logo margins. */
    public void setGesture(MapGestureEvent event, int left, int top, int right, int bottom) {
        // setGesture and three aliases, setLogoPosition, setControlPosition and setWidgetPosition,
        // all end in setLogoMargins.
        setLogoMargins(event, left, top, right, bottom);
    }

    public void setLogoMargins(MapGestureEvent event, int left, int top, int right, int bottom) {
    }

    /** Logo position. */
    public void updateLogoPosition(MapAlignment alignment, float margin, float vertical, float width, float height, float verticalMargin, boolean hasNavInfo) {
    }

    public void showInfoBubble(String id, boolean clickable, Coordinate coordinate, View view, int zIndex, float rotation, float anchorU, float anchorV) {
    }

    /**
     * addPolyline and the View-taking drawTrack forward here with all eleven arguments in the same
     * order.
     */
    public void showOverlay(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> colors, int width, int i2, int i3, int i4, int i5, String str, float f) {
    }

    public void setCenter(double latitude, double longitude) {
    }

    public void setCenterZoom(double latitude, double longitude, float bearing) {
    }

    public void attachView(String id, View view) {
        // The two-argument form passes null text, so subclasses need to override only the
        // three-argument form.
        attachView(id, view, null);
    }

    public void attachView(String id, View view, String text) {
    }

    public void updateInfo(String id, Coordinate coordinate) {
    }

    public void setScale(String id, float rotation) {
    }

    public void setAnchor(String id, PointF offset, String textColor, float textSize) {
    }

    public Coordinate toLatLng(double lat, double lng) {
        // The default conversion is the identity: the same lat and lng come back in a new
        // Coordinate. convertCoordinate also reaches this.
        return new Coordinate(lat, lng);
    }

    /** Camera bearing. */
    public void setZoom(float bearing) {
    }

    /** Route length in km, for the distance markers. */
    public void setZoom(Double distance) {
    }

    /**
     * drawTrack(List, ...) and drawPath forward here, with cacheable, color and coordinateType
     * passed through untouched.
     */
    public void drawWheelPath(List<WheelPathPoint> path, boolean cacheable, int color, String coordinateType) {
    }

    /**
     * playPathAnimation and startPathAnimation both end here with the same four arguments.
     */
    public void drawWheelPaths(List<WheelPathPoint> path, List<List<WheelPathPoint>> segments, boolean cacheable, double totalDistance) {
    }

    /**
     * Four aliases, zoomToTrack, zoomToPath, zoomToPoints and moveCameraToPoints, forward their
     * path here.
     */
    public void setWheelPath(List<WheelPathPoint> path) {
    }

    /**
     * setAnimationMode forwards here, passing true while animating.
     */
    public void setTouchBlocked(boolean blocked) {
    }

    /**
     * setMapStyle and setStyle both forward here with their two arguments in the same order.
     */
    public void setMapMode(int mode, boolean trafficOff) {
    }

    public void setLayerOptions(MapAnimationListener listener) {
    }

    public void setStyleOptions(MapStateListener listener) {
    }

    public void addMarker(MarkerClickListener listener) {
    }

    public void setPathListener(SnapshotListener listener) {
    }

    /**
     * Without an override, routing fails at once: onError runs synchronously inside this call, and
     * a null callback is skipped.
     */
    public void startRoute(double latitude, double longitude, RouteCallback callback) {
        if (callback != null) {
            callback.onError();
        }
    }

    // ---- the same operations under the names callers use ----

    public void setOnMapReadyListener(MapReadyListener listener) {
        // Six ready-listener names, from this one through setMapListener(MapReadyListener), all
        // store through setReadyListener, which BaseMapFragment overrides.
        setReadyListener(listener);
    }

    public void setOnMapReadyCallback(MapReadyListener listener) {
        setReadyListener(listener);
    }

    public void setMapReadyCallback(MapReadyListener listener) {
        setReadyListener(listener);
    }

    public void setMapCallback(MapReadyListener listener) {
        setReadyListener(listener);
    }

    public void setOnMapLoadedListener(MapReadyListener listener) {
        setReadyListener(listener);
    }

    public void setMapListener(MapReadyListener listener) {
        setReadyListener(listener);
    }

    /**
     * This overload is chosen by argument type: a MapListener goes to setListener, a
     * MapReadyListener to setReadyListener.
     */
    public void setMapListener(MapListener listener) {
        setListener(listener);
    }

    public void bindZoomButtons(ImageView buttonIn, ImageView buttonOut) {
        setZoomButtons(buttonIn, buttonOut);
    }

    public void setZoomViews(ImageView buttonIn, ImageView buttonOut) {
        setZoomButtons(buttonIn, buttonOut);
    }

    public void clearMap() {
        clearOverlays();
    }

    /**
     * clearFence has no default of its own: like clearMap, it goes to clearOverlays and from there
     * to resetMap.
     */
    public void clearFence() {
        clearOverlays();
    }

    /**
     * clearTrack leads to stopPulse, not to clearOverlays.
     */
    public void clearTrack() {
        stopPulse();
    }

    public void drawFence(double lat, double lng, int radius, String label, int icon, int textColor, int fillColor, int strokeColor) {
        setFence(lat, lng, radius, label, icon, textColor, fillColor, strokeColor);
    }

    public void drawCircle(double lat, double lng, int radius, String label, int icon, int textColor, int fillColor, int strokeColor) {
        setFence(lat, lng, radius, label, icon, textColor, fillColor, strokeColor);
    }

    public void updateRadius(int radius) {
        setFenceRadius(radius);
    }

    /**
     * The addMarker overloads lead to different operations: this one to showInfoWindow and the
     * String-id one to showInfoBubble. The MarkerClickListener form is itself the operation that
     * setOnMarkerClickListener reaches.
     */
    public void addMarker(double lat, double lng, View view, boolean center) {
        showInfoWindow(lat, lng, view, center);
    }

    public void updateTrackPoint(double latitude, double longitude) {
        pulseAt(latitude, longitude);
    }

    /**
     * moveToCurrentLocation and moveToLocation both call centerOnLocation with no coordinates.
     */
    public void moveToCurrentLocation() {
        centerOnLocation();
    }

    public void moveToLocation() {
        centerOnLocation();
    }

    public void moveTo(double latitude, double longitude, MapListener listener) {
        // The listener is stored before the centre moves, so any callback the move triggers in a
        // subclass goes to this listener.
        setListener(listener);
        setCenter(latitude, longitude);
    }

    public void addMarker(String id, boolean clickable, Coordinate coordinate, View view, int zIndex, float rotation, float anchorU, float anchorV) {
        showInfoBubble(id, clickable, coordinate, view, zIndex, rotation, anchorU, anchorV);
    }

    public void addPolyline(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> colors, int width, int i2, int i3, int i4, int i5, String str, float f) {
        showOverlay(startView, endView, points, colors, width, i2, i3, i4, i5, str, f);
    }

    public void drawTrack(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> colors, int width, int i2, int i3, int i4, int i5, String str, float f) {
        showOverlay(startView, endView, points, colors, width, i2, i3, i4, i5, str, f);
    }

    public void drawTrack(List<WheelPathPoint> path, boolean cacheable, int color, String coordinateType) {
        drawWheelPath(path, cacheable, color, coordinateType);
    }

    public void drawPath(List<WheelPathPoint> path, boolean cacheable, int color, String coordinateType) {
        drawWheelPath(path, cacheable, color, coordinateType);
    }

    public void zoomToTrack(List<WheelPathPoint> path) {
        setWheelPath(path);
    }

    public void zoomToPath(List<WheelPathPoint> path) {
        setWheelPath(path);
    }

    public void zoomToPoints(List<WheelPathPoint> path) {
        setWheelPath(path);
    }

    public void moveCameraToPoints(List<WheelPathPoint> path) {
        setWheelPath(path);
    }

    public void showDistance(double distance) {
        // Boxing selects setZoom(Double), the distance overload; a double argument never matches
        // setZoom(float) without a cast.
        setZoom(Double.valueOf(distance));
    }

    public void setTotalDistance(double distance) {
        setZoom(Double.valueOf(distance));
    }

    public void setMapStyle(int mode, boolean trafficOff) {
        setMapMode(mode, trafficOff);
    }

    public void setStyle(int mode, boolean showKmMarker) {
        setMapMode(mode, showKmMarker);
    }

    public void playPathAnimation(List<WheelPathPoint> path, List<List<WheelPathPoint>> segments, boolean cacheable, double totalDistance) {
        drawWheelPaths(path, segments, cacheable, totalDistance);
    }

    public void startPathAnimation(List<WheelPathPoint> path, List<List<WheelPathPoint>> segments, boolean cacheable, double totalDistance) {
        drawWheelPaths(path, segments, cacheable, totalDistance);
    }

    public void setAnimationListener(MapAnimationListener listener) {
        setLayerOptions(listener);
    }

    public void setAnimationMode(boolean animating) {
        setTouchBlocked(animating);
    }

    public void setMapStateListener(MapStateListener listener) {
        setStyleOptions(listener);
    }

    public void setLocationButtonCallback(MapStateListener listener) {
        setStyleOptions(listener);
    }

    public void setOnMarkerClickListener(MarkerClickListener listener) {
        // Reaches the addMarker(MarkerClickListener) operation, not one of the overloads that
        // place a marker.
        addMarker(listener);
    }

    public void takeSnapshot(SnapshotListener listener) {
        // Only registers the SnapshotListener through setPathListener; nothing here takes a
        // snapshot by itself.
        setPathListener(listener);
    }

    public void setLogoPosition(MapGestureEvent event, int left, int top, int right, int bottom) {
        setLogoMargins(event, left, top, right, bottom);
    }

    public void setControlPosition(MapGestureEvent event, int left, int top, int right, int bottom) {
        setLogoMargins(event, left, top, right, bottom);
    }

    public void setWidgetPosition(MapGestureEvent event, int left, int top, int right, int bottom) {
        setLogoMargins(event, left, top, right, bottom);
    }

    public void setMarkerPosition(String id, Coordinate coordinate) {
        // The marker aliases forward by id: position goes to updateInfo, rotation to setScale and
        // text style to setAnchor.
        updateInfo(id, coordinate);
    }

    public void setMarkerRotation(String id, float rotation) {
        setScale(id, rotation);
    }

    public void setMarkerTextStyle(String id, PointF offset, String textColor, float textSize) {
        setAnchor(id, offset, textColor, textSize);
    }

    public void updateMarkerView(String id, View view, String text) {
        attachView(id, view, text);
    }

    public void setBearing(float bearing) {
        // Both bearing aliases reach setZoom(float), the camera-bearing overload, because their
        // argument is a float.
        setZoom(bearing);
    }

    public void setMapRotation(float bearing) {
        setZoom(bearing);
    }

    public void moveCamera(double latitude, double longitude, float bearing) {
        // moveCamera's bearing becomes the third argument of setCenterZoom.
        setCenterZoom(latitude, longitude, bearing);
    }

    public void setMapCenter(double latitude, double longitude) {
        setCenter(latitude, longitude);
    }

    public Coordinate convertCoordinate(double lat, double lng) {
        // Returns whatever toLatLng gives, which by default is the input coordinate unchanged.
        return toLatLng(lat, lng);
    }
}
