package com.mibetro.midrive.app.flutter;

import com.idlefish.flutterboost.FlutterBoostRouteOptions;

import java.util.Collections;
import java.util.Map;

import callback.Consumer2;

public class BridgeRegistry {

    /**
     * Starts as an immutable empty map, so replace the whole field rather than putting entries.
     */
    public static Map<String, Consumer2<FlutterBoostRouteOptions>> bridges = Collections.emptyMap();

}
