package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.net.Uri;

public interface SchemaHandler {
    String getScheme();

    /**
     * 当 uri 能被指定的 handler 处理时返回 true
     */
    boolean matches(Uri uri);

    /**
     * 处理 uri 解析
     *
     * @param payload 可选参数
     */
    void handle(Context context, Uri uri, Object payload);
}
