// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UploadManager (the served SDK
// only reaches Qiniu's own cloud, which can't be had here). put() posts the file, its key and
// the upload token as a multipart form to the host in the setting "qiniu.upload.host" (the
// cloud stand-in sets it to itself), on a worker thread, and reports progress and the outcome
// on the main thread as the SDK does. No host, a refused token or a cancelled upload end in a
// failed or cancelled ResponseInfo. The stand-in answers in the cloud's reply form
// ({"error", "errorMessage", "resultBodyObject"}).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UploadManager {
    public static final String HOST_PROPERTY = "qiniu.upload.host";

    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration configuration) {
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(() -> {
            ResponseInfo info;
            JSONObject response = null;
            try {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
                } else {
                    String body = post(new File(filePath), key, token);
                    JSONObject reply = new JSONObject(body);
                    if (reply.optBoolean("error")) {
                        throw new IllegalStateException(reply.optString("errorMessage"));
                    }
                    response = reply.getJSONObject("resultBodyObject");
                    info = new ResponseInfo(200, null);
                    if (options != null && options.progressHandler != null) {
                        main.post(() -> options.progressHandler.progress(key, 1.0));
                    }
                }
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
            }
            ResponseInfo result = info;
            JSONObject json = response;
            main.post(() -> completionHandler.complete(key, result, json));
        }, "qiniu-upload").start();
    }

    private static String post(File file, String key, String token) throws Exception {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            throw new IllegalStateException("no upload host");
        }
        String boundary = "----qiniu" + System.nanoTime();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        field(form, boundary, "token", token);
        field(form, boundary, "key", key);
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        form.write(Files.readAllBytes(file.toPath()));
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/qiniu/upload").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            form.writeTo(out);
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("upload failed: " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void field(ByteArrayOutputStream form, String boundary, String name, String value) throws Exception {
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
