package com.mibetro.midrive.base.map.listener;

import android.graphics.Bitmap;

/**
 * Receives a snapshot of a map view (null when none could be taken).
 */
public interface SnapshotListener {
    void onSnapshotReady(Bitmap bitmap);
}
