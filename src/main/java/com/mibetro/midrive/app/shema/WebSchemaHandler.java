package com.mibetro.midrive.app.shema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibetro.midrive.app.browser.WebViewActivity;

public class WebSchemaHandler extends AbstractSchemaHandler {
    public WebSchemaHandler(String scheme) {
        super(scheme);
    }

    @Override
    protected void doProcess(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        // A link opens only a page of the app's own host in the web view
        if (TextUtils.isEmpty(url) || !WebViewActivity.isAppPage(url)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
