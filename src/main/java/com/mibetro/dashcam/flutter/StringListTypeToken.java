/*
 * Gson TypeToken subclass that captures List<String>, so JSON arrays deserialize to string lists
 * despite generic type erasure.
 */
package com.mibetro.dashcam.flutter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
    final DashcamBridge owner;

    StringListTypeToken(DashcamBridge flutterBridgeReply) {
        this.owner = flutterBridgeReply;
    }
}
