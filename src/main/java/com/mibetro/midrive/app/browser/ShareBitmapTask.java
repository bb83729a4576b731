/*
 * Compresses a loaded thumbnail bitmap off the main thread, then hides the activity's progress
 * dialog and shares the page with those bytes as the thumbnail.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mibetro.midrive.app.utils.AppUtils;

class ShareBitmapTask extends AsyncTask<Bitmap, Void, byte[]> {

    final ShareImageListener listener;

    ShareBitmapTask(ShareImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[] doInBackground(Bitmap... params) {
        // Only the first bitmap passed to execute is compressed.
        return AppUtils.compressBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        listener.activity.hideProgressDialog();
        WebViewActivity.dispatchShareWeb(listener.activity, listener.platform, listener.url, listener.title, listener.description, bytes);
    }
}
