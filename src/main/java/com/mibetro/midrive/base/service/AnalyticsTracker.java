/*
 * Abstract analytics sink: events by id, optionally with object parameters or with string
 * parameters plus an int value, and page start and end calls by id.
 */
package com.mibetro.midrive.base.service;

import java.util.Map;

public abstract class AnalyticsTracker {

    public abstract void onEvent(String id);

    public abstract void onEvent(String id, Map<String, Object> params);

    public abstract void onEventValue(String id, Map<String, String> params, int value);

    public abstract void onPageStart(String id);

    public abstract void onPageEnd(String id);

}
