/*
 * Keeps cookies in memory as host to cookie name to cookie, mirrored in a private preferences
 * file. Each key there is host|name and each value is the cookie rewritten in Version 1 attribute
 * form. The constructor reloads that file, add and remove keep both copies in step, and get prunes
 * expired cookies from memory. The CookieStore methods are synchronized on the instance, while
 * enabled is volatile so a toggle is seen at once without the lock.
 */
package com.mibetro.midrive.base.service.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cookie store of the cloud queue, kept in shared preferences so the session outlives the
 * process. While disabled it neither stores nor returns cookies.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS_NAME = "volley_cookies";

    private final SharedPreferences prefs;
    private final Map<String, Map<String, HttpCookie>> cookies = new HashMap<>();
    private volatile boolean enabled = true;

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            // split must be above 0. Keys without a bar, or with an empty host part, are skipped,
            // so cookies stored under the empty host from hostOf last only for the process.
            int split = key.indexOf('|');
            if (split <= 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                // The set-cookie2: prefix makes HttpCookie.parse read the quoted Version 1 form
                // that add writes; an unreadable value throws IllegalArgumentException and only
                // that entry is dropped.
                List<HttpCookie> parsed = HttpCookie.parse("set-cookie2:" + entry.getValue());
                for (HttpCookie cookie : parsed) {
                    if (!cookie.hasExpired()) {
                        hostCookies(key.substring(0, split)).put(cookie.getName(), cookie);
                    }
                }
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private Map<String, HttpCookie> hostCookies(String host) {
        Map<String, HttpCookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String hostOf(URI uri) {
        return uri == null || uri.getHost() == null ? "" : uri.getHost();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (!enabled || cookie == null) {
            return;
        }
        String host = hostOf(uri);
        // Cookies are keyed by host and name alone, so a cookie with the same name but another
        // path replaces the stored one.
        String prefKey = host + "|" + cookie.getName();
        // An already expired cookie, such as one sent with Max-Age 0, deletes the stored copy
        // instead of being saved.
        if (cookie.hasExpired()) {
            hostCookies(host).remove(cookie.getName());
            prefs.edit().remove(prefKey).apply();
            return;
        }
        hostCookies(host).put(cookie.getName(), cookie);
        // Example: name sid, value v, path /, max age 3600 gives
        // sid="v";Path="/";Max-Age="3600";Version="1". A max age of -1 writes no Max-Age, so the
        // reloaded cookie has no expiry, and a written Max-Age counts again from the moment of
        // reload.
        StringBuilder value = new StringBuilder(cookie.getName()).append("=\"").append(cookie.getValue()).append('"');
        if (cookie.getPath() != null) {
            value.append(";Path=\"").append(cookie.getPath()).append('"');
        }
        if (cookie.getMaxAge() >= 0) {
            value.append(";Max-Age=\"").append(cookie.getMaxAge()).append('"');
        }
        value.append(";Version=\"1\"");
        prefs.edit().putString(prefKey, value.toString()).apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (!enabled) {
            return Collections.emptyList();
        }
        List<HttpCookie> result = new ArrayList<>();
        // Only the exact host of the URI is looked up; no domain or path matching is done here.
        Map<String, HttpCookie> map = cookies.get(hostOf(uri));
        if (map != null) {
            Iterator<HttpCookie> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                HttpCookie cookie = iterator.next();
                if (cookie.hasExpired()) {
                    iterator.remove();
                } else {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (Map<String, HttpCookie> map : cookies.values()) {
            result.addAll(map.values());
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            // Hosts are turned back into http URIs; the scheme a cookie came with is not kept.
            result.add(URI.create("http://" + host));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Map<String, HttpCookie> map = cookies.get(hostOf(uri));
        boolean removed = map != null && map.remove(cookie.getName()) != null;
        prefs.edit().remove(hostOf(uri) + "|" + cookie.getName()).apply();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // clear() empties the whole preferences file, so a reload after restart finds nothing. The
        // result tells whether any host entry was held in memory.
        prefs.edit().clear().apply();
        return had;
    }
}
