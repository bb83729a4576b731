package com.mibetro.midrive.base.map.listener;

import com.mibetro.midrive.base.map.model.PoiEntity;

import java.util.List;

/**
 * Result of a POI search, keyed by the query (or the point) it was asked for.
 */
public interface PoiSearchCallback {
    void onPoiResult(String key, List<PoiEntity> pois);

    default void onPoiError(String key, int errCode) {
    }
}
