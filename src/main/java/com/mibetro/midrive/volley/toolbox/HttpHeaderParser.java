/*
 * Static helpers that turn reply headers into a Cache.Entry and read a charset from Content-Type.
 * Header names are matched exactly first and then case-insensitively, and dates are parsed and
 * formatted as RFC 1123 in GMT. The entry's softTtl and ttl are absolute epoch milliseconds taken
 * from Cache-Control or, when that header is absent, from Expires measured against Date.
 */
package com.mibetro.midrive.volley.toolbox;

import com.mibetro.midrive.volley.Cache;
import com.mibetro.midrive.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the charset and the cache rules from reply headers.
 */
public class HttpHeaderParser {
    private static final String RFC1123_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    /**
     * Returns null when Cache-Control says no-cache or no-store; otherwise the entry always shares
     * the response's body and headers.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire;
        long finalExpire;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String headerValue = header(headers, "Date");
        if (headerValue != null) {
            // An unparseable Date gives 0, the same as no Date header.
            serverDate = parseDateAsEpoch(headerValue);
        }
        headerValue = header(headers, "Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            // Tokens are split on commas and trimmed, so "public, max-age=60,
            // stale-while-revalidate=30" yields three directives.
            for (String token : headerValue.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    // Returning at once discards any max-age already read, so the caller gets no
                    // entry to store.
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // 8 is the length of "max-age="; a value that is not a number, such as
                        // "max-age=abc", leaves maxAge at 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate=".
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }
        headerValue = header(headers, "Expires");
        if (headerValue != null) {
            serverExpires = parseDateAsEpoch(headerValue);
        }
        headerValue = header(headers, "Last-Modified");
        if (headerValue != null) {
            lastModified = parseDateAsEpoch(headerValue);
        }
        String serverEtag = header(headers, "ETag");

        // With now N, max-age=60 and stale-while-revalidate=30, softTtl is N+60000 and ttl is
        // N+90000; must-revalidate makes ttl N+60000. Any Cache-Control header takes this branch,
        // so Expires is then ignored.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
            finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        } else {
            // Without usable headers both times are epoch 0, a moment already past.
            softExpire = 0;
            finalExpire = 0;
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        // An exact-case lookup comes first; the scan after it returns the first case-insensitive
        // match in the map's iteration order.
        String value = headers.get(name);
        if (value == null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }

    public static long parseDateAsEpoch(String dateStr) {
        try {
            return newRfc1123Formatter().parse(dateStr).getTime();
        } catch (ParseException e) {
            // A date in any other format gives 0, which callers treat like a missing header.
            return 0;
        }
    }

    static String formatEpochAsRfc1123(long epoch) {
        return newRfc1123Formatter().format(new Date(epoch));
    }

    /**
     * A new formatter on each call, because SimpleDateFormat is not thread-safe and several
     * dispatcher threads may parse at once; Locale.US keeps the English day and month names.
     */
    private static SimpleDateFormat newRfc1123Formatter() {
        SimpleDateFormat formatter = new SimpleDateFormat(RFC1123_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter;
    }

    /**
     * The charset named in Content-Type, or defaultCharset when none is named.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : header(headers, "Content-Type");
        if (contentType != null) {
            // Index 0 is the media type, so the scan starts at 1; "text/html; charset=UTF-8" gives
            // "UTF-8".
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // Exactly two parts are required, so "charset" with no value, or a value
                // containing '=', is skipped.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    public static String parseCharset(Map<String, String> headers) {
        // Falls back to ISO-8859-1 when no charset is named or there are no headers.
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }
}
