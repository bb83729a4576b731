/*
 * POI search around a point or by keyword, with results and errors delivered to a
 * PoiSearchCallback keyed by the request. Implementations supply the five abstract searches. The
 * three default methods only forward other names to them: the two-point searchNearby to
 * searchNearbyDefault, searchByKeyword to searchPoiDefault, and search to searchPoi.
 */
package com.mibetro.midrive.base.map;

import com.mibetro.midrive.base.map.listener.PoiSearchCallback;

/**
 * POI search of the map plug-in (IMapManager.getPoiManager): around a point or by keyword.
 */
public interface PoiManager {
    void searchNearby(double latitude, double longitude, int radius, int pageSize, int currentPage, PoiSearchCallback callback) throws Exception;

    void searchNearbyDefault(double latitude, double longitude, PoiSearchCallback callback) throws Exception;

    void searchPoi(String query, PoiSearchCallback callback) throws Exception;

    void searchPoiPaged(String query, int pageSize, int currentPage, PoiSearchCallback callback) throws Exception;

    void searchPoiDefault(String query, PoiSearchCallback callback) throws Exception;

    /**
     * This overload takes no radius or paging and leaves those choices to searchNearbyDefault.
     */
    default void searchNearby(double latitude, double longitude, PoiSearchCallback callback) throws Exception {
        searchNearbyDefault(latitude, longitude, callback);
    }

    default void searchByKeyword(String query, PoiSearchCallback callback) throws Exception {
        searchPoiDefault(query, callback);
    }

    default void search(String query, PoiSearchCallback callback) throws Exception {
        searchPoi(query, callback);
    }
}
