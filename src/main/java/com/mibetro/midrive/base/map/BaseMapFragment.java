package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.model.DeviceInfo;

/**
 * The device map (fences, device and car markers, point picking), IMapManager.getDMapView.
 */
public abstract class BaseMapFragment extends MapFragment {

    /**
     * A point picked on the map (after its address was looked up).
     */
    public interface SelectionListener {
        void onLocationSelected(double latitude, double longitude, DeviceInfo deviceInfo);
    }

    /**
     * SelectionListener under the name fence editors implement.
     */
    public interface OnMapPointListener extends SelectionListener {
        void onPointChanged(double latitude, double longitude, DeviceInfo deviceInfo);

        @Override
        default void onLocationSelected(double latitude, double longitude, DeviceInfo deviceInfo) {
            onPointChanged(latitude, longitude, deviceInfo);
        }
    }

    protected SelectionListener selectionListener;
    protected MapReadyListener readyListener;

    @Override
    public void setReadyListener(MapReadyListener listener) {
        readyListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setPointListener(OnMapPointListener listener) {
        selectionListener = listener;
    }

    public void setMapClickListener(OnMapPointListener listener) {
        selectionListener = listener;
    }

    public void clearSelection() {
        resumeMap();
    }
}
