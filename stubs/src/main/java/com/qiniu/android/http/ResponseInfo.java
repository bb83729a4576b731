// Stand-in for the Qiniu upload SDK's com.qiniu.android.http.ResponseInfo (see UploadManager):
// the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int CANCELLED = -2;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == CANCELLED;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
