/*
 * Builds a data URI string of the form data:type;base64,payload; Base64.DEFAULT wraps the payload
 * with line breaks.
 */
package com.mibetro.midrive.base.utils;

import android.util.Base64;

public class DataUriUtil {
    public static String toDataUri(byte[] bytes, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append("data:")
                .append(type)
                .append(";base64,");
        sb.append(Base64.encodeToString(bytes, Base64.DEFAULT));

        return sb.toString();
    }
}
