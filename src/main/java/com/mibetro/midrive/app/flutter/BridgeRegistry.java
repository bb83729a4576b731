package com.mibetro.midrive.app.flutter;

import com.idlefish.flutterboost.t_2;

import java.util.Collections;
import java.util.Map;

import function.Consumer2;

public class BridgeRegistry {

    /**
     * Starts as an immutable empty map, so replace the whole field rather than putting entries.
     */
    public static Map<String, Consumer2<t_2>> bridges = Collections.emptyMap();

}
