/*
 * Runs one page-requested HTTP call on a lazily created OkHttpClient shared by all instances, then
 * hands a ProxyResponse to the caller's callback through a main-looper Handler. request builds the
 * call from url, headers and optional body and enqueues it; OkHttp's callback fills the head and
 * body; deliver wraps them and posts them. Every outcome, including a URL OkHttp rejects, goes
 * through deliver, so the callback always runs on the main thread and never inside request itself.
 */
package com.mibetro.midrive.base.service.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mibetro.midrive.base.model.ProxyResponse;
import com.mibetro.midrive.base.model.ProxyResponseHead;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends an HTTP request on behalf of a web page: POST when a body is given, else GET, with the
 * page's headers. The request runs off the main thread; the reply (status, headers, body) is
 * delivered on the main thread. A request that gets no reply is delivered with status 0.
 */
public class HttpProxyHelper {

    private static OkHttpClient client;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ProxyCallback {
        void onResponse(ProxyResponse resp);
    }

    public HttpProxyHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void request(String url, String requestBody, Map<String, String> headers, final ProxyCallback callback) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            ProxyResponseHead failedHead = new ProxyResponseHead();
            failedHead.setStatusCode(0);
            deliver(callback, failedHead, null);
            return;
        }
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Null keys or values are skipped, and header() replaces an earlier value of the
                // same name. Content-Type is matched case-insensitively and also sets the body's
                // media type.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                builder.header(entry.getKey(), entry.getValue());
                if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                    contentType = entry.getValue();
                }
            }
        }
        // Any non-null body, even an empty string, makes the call a POST. With no Content-Type, or
        // one MediaType.parse cannot read, the body is sent with a null media type.
        if (requestBody != null) {
            MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
            builder.post(RequestBody.create(requestBody, mediaType));
        }
        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ProxyResponseHead head = new ProxyResponseHead();
                head.setStatusCode(response.code());
                Map<String, String> responseHeaders = new HashMap<>();
                // Response.header returns the last value of a name, so a repeated header such as
                // Set-Cookie keeps only its last value here.
                for (String name : response.headers().names()) {
                    responseHeaders.put(name, response.header(name));
                }
                head.setHeaders(responseHeaders);
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody != null ? responseBody.string() : null;
                } catch (IOException e) {
                    head.setStatusCode(0);
                    body = null;
                }
                deliver(callback, head, body);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ProxyResponseHead head = new ProxyResponseHead();
                head.setStatusCode(0);
                deliver(callback, head, null);
            }
        });
    }

    private void deliver(final ProxyCallback callback, ProxyResponseHead head, String body) {
        final ProxyResponse resp = new ProxyResponse();
        resp.setHead(head);
        resp.setResponseBody(body);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(resp);
                }
            }
        });
    }
}
