// Stands for the library's string helper: a resource string, or "" without a context.
package com.xiaomi.common.util;

import android.content.Context;

public class StringUtil {
    public static String getString(Context context, int resId) {
        return context == null ? "" : context.getString(resId);
    }
}
