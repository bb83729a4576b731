/*
 * Abstract contract for a push-messaging service: it gives the device token, manages aliases by
 * type and plain or weighted tags, and turns delivery on or off, reporting each outcome through a
 * callback instead of a return value.
 */
package com.mibetro.midrive.base.service;

import java.util.Hashtable;
import java.util.List;

import callback.Callback4;
import callback.Consumer2;
import callback.ResultCallback;

public abstract class IPusher {

    public abstract String getDeviceToken();

    public abstract void addAlias(String type, String alias, ResultCallback<Boolean, String> resultCallback);

    public abstract void deleteAlias(String type, String alias, ResultCallback<Boolean, String> resultCallback);

    public abstract void setAlias(String type, String alias, ResultCallback<Boolean, String> resultCallback);

    public abstract void addTags(Consumer2<Boolean> consumer, String... tags);

    public abstract void deleteTags(Consumer2<Boolean> consumer, String... tags);

    /**
     * Weighted tags map each tag to an integer weight; deleteWeightedTags takes only the tag
     * names.
     */
    public abstract void addWeightedTags(Consumer2<Boolean> consumer, Hashtable<String, Integer> weightTags);

    public abstract void deleteWeightedTags(Consumer2<Boolean> consumer, String... tags);

    public abstract void getWeightedTags(ResultCallback<Boolean, Hashtable<String, Integer>> resultCallback);

    public abstract void getTags(ResultCallback<Boolean, List<String>> resultCallback);

    public abstract void enable(Callback4<Boolean, String, String, Boolean> callback4);

    public abstract void disable(Callback4<Boolean, String, String, Boolean> callback4);
}
