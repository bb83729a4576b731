/*
 * A store of replies keyed by request cache key; Entry holds a reply's bytes, headers, validators
 * and two expiry times compared against the wall clock.
 */
package com.mibetro.midrive.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Reply cache keyed by the request's cache key.
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * ttl is an absolute wall-clock time in ms; the entry counts as expired once the current
         * time passes it.
         */
        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * softTtl is the earlier absolute time after which the entry is still usable but due for
         * refresh.
         */
        public boolean refreshNeeded() {
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
