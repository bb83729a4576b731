/*
 * Keeps a map logo clear of the controls laid over the map by listening to layout passes on an
 * anchor view. attachMapLayout registers a global layout listener that calls updateMapLayout on
 * every pass, and that method measures the anchor against the map root in window coordinates and
 * hands the result to the map's updateLogoPosition. A visible second anchor can raise the
 * reference top edge. Callers keep the returned listener and give it back to a detach method to
 * remove it. The bind/unbind and attach/detachLayoutListener pairs route to attachMapLayout and
 * detachMapLayout with right alignment.
 */
package com.mibetro.midrive.base.map;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a map's logo clear of the controls laid over the map: on every layout the logo is placed
 * just above the anchor view (a location button), aligned as asked, offset by the given dp.
 */
public final class MapUtils {

    private MapUtils() {
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attachMapLayout(final MapFragment map, final View anchorView, final View secondAnchorView,
                                                                          final float offset, final boolean hasNavInfo, final MapAlignment mode, View... extraViews) {
        // The lambda captures the arguments, so each pass re-reads the views' current positions;
        // this same instance is needed later for removal.
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> updateMapLayout(map, anchorView, secondAnchorView, offset, hasNavInfo, mode);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    /**
     * Returns without moving the logo while the map is null, has no view yet, or no anchor is
     * given.
     */
    public static void updateMapLayout(MapFragment map, View anchorView, View secondAnchorView, float offset, boolean hasNavInfo, MapAlignment mode) {
        View mapRoot = map == null ? null : map.getView();
        if (mapRoot == null || anchorView == null) {
            return;
        }
        int[] mapLocation = new int[2];
        int[] anchorLocation = new int[2];
        mapRoot.getLocationInWindow(mapLocation);
        anchorView.getLocationInWindow(anchorLocation);
        // Offsets are taken relative to the map root: for example, a map at window y 100 and an
        // anchor at y 900 give anchorTop 800.
        float anchorTop = anchorLocation[1] - mapLocation[1];
        float anchorLeft = anchorLocation[0] - mapLocation[0];
        if (secondAnchorView != null && secondAnchorView.getVisibility() == View.VISIBLE) {
            int[] secondLocation = new int[2];
            secondAnchorView.getLocationInWindow(secondLocation);
            // The smaller top is the one higher on screen, so the logo sits above whichever anchor
            // reaches higher.
            anchorTop = Math.min(anchorTop, secondLocation[1] - mapLocation[1]);
        }
        float mapHeight = mapRoot.getHeight();
        float mapWidth = mapRoot.getWidth();
        // Right alignment measures from the anchor's left edge, and any other mode measures from
        // its right edge (left plus width).
        float margin = mode == MapAlignment.right ? anchorLeft : anchorLeft + anchorView.getWidth();
        // The third argument is the anchor's distance from the map bottom: mapHeight 1000 with
        // anchorTop 800 gives 200.
        map.updateLogoPosition(mode, margin, mapHeight - anchorTop, mapWidth, mapHeight, offset, hasNavInfo);
    }

    public static void detachMapLayout(View anchorView, View secondAnchorView, ViewTreeObserver.OnGlobalLayoutListener listener, View... extraViews) {
        if (anchorView != null && listener != null) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public static ViewTreeObserver.OnGlobalLayoutListener bindMapLayout(MapFragment map, View container, View anchorView, float offset, boolean hasNavInfo, View optionArea) {
        return attachMapLayout(map, anchorView, optionArea, offset, hasNavInfo, MapAlignment.right);
    }

    public static void unbindMapLayout(View container, View anchorView, ViewTreeObserver.OnGlobalLayoutListener listener, View optionArea) {
        detachMapLayout(anchorView, optionArea, listener);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attachLayoutListener(MapFragment map, View mapView, View anchorView, float offset, boolean hasNavInfo, View optionArea) {
        return attachMapLayout(map, anchorView, optionArea, offset, hasNavInfo, MapAlignment.right);
    }

    public static void detachLayoutListener(View mapView, View anchorView, ViewTreeObserver.OnGlobalLayoutListener listener, View optionArea) {
        detachMapLayout(anchorView, optionArea, listener);
    }
}
