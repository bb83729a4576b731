package com.mibetro.midrive.base.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version strings compared by their numeric parts in order ("1.2.10" is newer than "1.2.9";
 * letters and separators are ignored, a missing part counts as 0).
 */
public class VersionUtils {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * True when current is older than target. An empty current is older than any non-empty
     * target; an empty target is never newer.
     */
    public static boolean isOlderVersion(String current, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (TextUtils.isEmpty(current)) {
            return true;
        }
        return compare(current, target) < 0;
    }

    /**
     * Negative, zero or positive as a is older than, equal to or newer than b.
     */
    public static int compare(String a, String b) {
        List<Long> pa = parts(a);
        List<Long> pb = parts(b);
        int n = Math.max(pa.size(), pb.size());
        for (int i = 0; i < n; i++) {
            long x = i < pa.size() ? pa.get(i) : 0;
            long y = i < pb.size() ? pb.get(i) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static List<Long> parts(String version) {
        List<Long> parts = new ArrayList<>();
        Matcher m = NUMBER.matcher(version == null ? "" : version);
        while (m.find()) {
            try {
                parts.add(Long.parseLong(m.group()));
            } catch (NumberFormatException e) {
                parts.add(Long.MAX_VALUE);
            }
        }
        return parts;
    }
}
