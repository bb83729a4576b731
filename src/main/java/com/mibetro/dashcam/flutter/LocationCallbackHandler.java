/*
 * Receives location results and answers a Flutter method call with the first one as JSON. The
 * boolean array is shared with the code that creates the handler, so only the first result through
 * any holder of that array is replied, and later ones are only logged. A null model, or one whose
 * two read values are both zero, replies success with null.
 */
package com.mibetro.dashcam.flutter;

import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

import com.mibetro.midrive.app.flutter.bridge.MethodResult;

import com.mibetro.midrive.base.map.listener.LocationCallback;

class LocationCallbackHandler implements LocationCallback {
    final DashcamBridge owner;

    LocationCallbackHandler(DashcamBridge flutterBridgeReply, boolean[] zArr, MethodResult apiBooleanWithArgF) {
        this.owner = flutterBridgeReply;
        this.callback = apiBooleanWithArgF;
        this.located = zArr;
    }

    // Shared flag so that only the first location result is replied
    private final boolean[] located;

    private final MethodResult callback;

    @Override
    public void onLocation(CarModel carModel) {
        AppLogger.debugTag("DashcamBridge", "定位成功 " + JsonUtils.toJson(carModel));
        // Setting the flag before replying keeps a second callback from answering the same
        // MethodResult twice.
        if (this.located[0]) {
            return;
        }
        this.located[0] = true;
        if (carModel == null) {
            this.callback.success(null);
            return;
        }
        double fuelLevel = carModel.getFuelLevel();
        double mileage = carModel.getMileage();
        if (fuelLevel == 0.0d && mileage == 0.0d) {
            this.callback.success(null);
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("longitude", Double.valueOf(mileage));
        hashMap.put("latitude", Double.valueOf(fuelLevel));
        this.callback.success(JsonUtils.toJson(hashMap));
    }
}
