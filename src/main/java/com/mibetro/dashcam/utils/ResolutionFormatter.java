/*
 * Turns a raw resolution code into readable text. Width and height are always shown when the code
 * matches; the frame rate, an HDR tag and a 4:3 or 16:9 ratio are added when requested or present.
 * Input that does not match is returned unchanged.
 */
package com.mibetro.dashcam.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析分辨率，例：1920x1080P30 -> 1920 x 1080 30fps (16:9)
 */
public class ResolutionFormatter {
    public static final String HDR_LABEL = "HDR";
    public static final String SIZE_SEPARATOR = "x";
    public static final String FPS_SUFFIX = "fps";

    public static String format(String src, boolean fps, boolean ratio) {
        // The input must be optional non-digits, then WIDTHxHEIGHT, then only letters, digits or
        // underscores. For example, "1920x1080P30HDR" matches, while any trailing space or dash
        // makes it fail.
        Pattern pattern = Pattern.compile("^\\D*(\\d+)x(\\d+)\\w*$");
        Matcher matcher = pattern.matcher(src);
        if (matcher.matches()) {
            StringBuilder sb = new StringBuilder();
            String w = matcher.group(1);
            String h = matcher.group(2);
            sb.append(w).append(" ").append(SIZE_SEPARATOR).append(" ").append(h);
            if (fps) {
                appendFps(sb, src);
            }
            // "HDR" is added if it appears anywhere in the input, even when fps and ratio are both
            // off.
            if (src.contains(HDR_LABEL)) {
                sb.append(" ").append(HDR_LABEL);
            }
            if (ratio) {
                appendAspectRatio(Double.parseDouble(w), Double.parseDouble(h), sb);
            }
            return sb.toString();
        }
        return src;
    }

    private static void appendFps(StringBuilder sb, String src) {
        // Needs "P" and digits right after the height, then only non-digits. So "1920x1080P30HDR"
        // adds "30fps", but a code without "P" adds nothing.
        Pattern pattern = Pattern.compile("^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$");
        Matcher matcher = pattern.matcher(src);
        if (matcher.matches()) {
            String v = matcher.group(3);
            sb.append(" ").append(v).append(FPS_SUFFIX);
        }
    }

    private static void appendAspectRatio(double w, double h, StringBuilder sb) {
        // The ratio is floored to one decimal. For example, 1920/1080 = 1.777 gives 1.7, which
        // maps to 16:9, and 640/480 = 1.333 gives 1.3, which maps to 4:3. Any other value,
        // including an infinite one from a zero height, adds no suffix.
        double r = Math.floor((w / h) * 10) / 10;

        String ratio = "";
        if (r == 1.3) ratio = "4:3";
        if (r == 1.7) ratio = "16:9";

        if (!TextUtils.isEmpty(ratio)) {
            sb.append(" ").append("(").append(ratio).append(")");
        }
    }
}
