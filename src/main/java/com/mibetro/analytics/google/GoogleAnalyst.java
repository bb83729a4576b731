/*
 * Forwards the app's analytics-tracker calls to Firebase Analytics. Each call becomes a named
 * event with a Bundle of parameters and is first written to Logger2. String-only maps become
 * string parameters plus an int "value". Typed maps go through mapToBundle. Page start and end
 * become "Event_inpage" and "Event_outpage", with the page name under "key". Each logging method
 * returns without sending if the Firebase handle is null.
 */
package com.mibetro.analytics.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibetro.midrive.base.service.AnalyticsTracker;
import com.mibetro.midrive.base.utils.Logger2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Map;

public class GoogleAnalyst extends AnalyticsTracker {

    public static final String TAG = "GoogleAnalyst";
    private static GoogleAnalyst sInstance;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    public GoogleAnalyst(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.d(TAG, "===>GoogleAnalyst init success");
    }

    /**
     * Synchronized, so concurrent first calls share one instance. It stores the context exactly as
     * passed, not its application context.
     */
    public static synchronized GoogleAnalyst getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyst(context);
        }
        return sInstance;
    }

    /**
     * Copies only String, Integer, Long, Double and Float values, each under its own key. Any
     * other type, and any null value, is skipped with a debug log. For example, {"id": 5, "flag":
     * true} yields a bundle holding only the int id. A null map gives an empty bundle.
     */
    private Bundle mapToBundle(Map<String, Object> eventMap) {
        if (eventMap == null) {
            return new Bundle();
        }
        
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else {
                Logger2.debugTag(TAG, "Unsupported type for Firebase Analytics event parameter: " + 
                    (value == null ? "null" : value.getClass().getSimpleName()) + " for key: " + key);
            }
        }
        return bundle;
    }

    @Override
    public void onEvent(String event) {
        Logger2.debugTag(TAG, "onEvent:" + event);
        if (mFirebaseAnalytics == null) {
            return;
        }
        // A null parameter bundle sends the event with no parameters.
        mFirebaseAnalytics.logEvent(event, null);
    }

    @Override
    public void onEventValue(String event, Map<String, String> map, int i) {
        // Gson serializes the map for this log line even when the event is not sent later.
        Logger2.debugTag(TAG, "onEventValue:" + event + " map:" + new Gson().toJson(map) + " value " + i);
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries go in as strings in map iteration order. A map key named "value" is
                // replaced by the int added next; for example, {"value": "x"} with i = 3 is sent
                // as value = 3.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        bundle.putInt("value", i);
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void onPageEnd(String fragmentName) {
        Logger2.debugTag(TAG, "onPageEnd:" + fragmentName);
        Bundle bundle = new Bundle();
        bundle.putString("key", fragmentName);
        if (mFirebaseAnalytics == null) {
            return;
        }
        // Same event name and key as the application agent's page-end logging, so both sources
        // report screens in one format.
        mFirebaseAnalytics.logEvent("Event_outpage", bundle);
    }

    @Override
    public void onPageStart(String fragmentName) {
        Logger2.debugTag(TAG, "onPageStart:" + fragmentName);
        Bundle bundle = new Bundle();
        bundle.putString("key", fragmentName);
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent("Event_inpage", bundle);
    }

    @Override
    public void onEvent(String event, Map<String, Object> map) {
        Logger2.debugTag(TAG, "onEvent:" + event + " map:" + new Gson().toJson(map));

        // Converted before the handle check, so unsupported-type logs appear even if nothing is
        // sent.
        Bundle bundle = mapToBundle(map);
        
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
