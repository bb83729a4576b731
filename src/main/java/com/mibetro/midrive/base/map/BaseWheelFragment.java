package com.mibetro.midrive.base.map;

/**
 * The route map (trips, wheel paths, players' GPS tracks), IMapManager.getMapView.
 */
public abstract class BaseWheelFragment extends MapFragment {
}
