/*
 * Sends HTTP requests through a Volley request queue and turns each result into a call on a
 * ResponseCallback. create hands out one lazily built client per mode. The cookie client's queue
 * works through a persistent cookie store. The two device clients' queues use an AndroidHttpClient
 * stack, and before each request they may bind the process to Wi-Fi. Most senders follow one
 * order: log when enabled, call prepareRequest, build one of the inner request types (each reads
 * shared default headers from buildHeaders), set retry policy and tag, then either report error -1
 * at once when the interceptor blocks the URL or add the request to the queue. Queue failures pass
 * through dispatchError, which maps the Volley error type to a negative code.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.helper.CookieHelper;
import com.mibetro.midrive.base.service.helper.PersistentCookieStore;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.midrive.volley.AuthFailureError;
import com.mibetro.midrive.volley.NetworkError;
import com.mibetro.midrive.volley.NetworkResponse;
import com.mibetro.midrive.volley.NoConnectionError;
import com.mibetro.midrive.volley.ParseError;
import com.mibetro.midrive.volley.Request;
import com.mibetro.midrive.volley.RequestQueue;
import com.mibetro.midrive.volley.Response;
import com.mibetro.midrive.volley.RetryPolicy;
import com.mibetro.midrive.volley.ServerError;
import com.mibetro.midrive.volley.TimeoutError;
import com.mibetro.midrive.volley.UnknownHostError;
import com.mibetro.midrive.volley.VolleyError;
import com.mibetro.midrive.volley.toolbox.HttpClientStack;
import com.mibetro.midrive.volley.toolbox.HttpHeaderParser;
import com.mibetro.midrive.volley.toolbox.JsonRequest;
import com.mibetro.midrive.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppConstants;
import callback.RequestInterceptor;
import callback.ResponseCallback;

/**
 * Http request with Volley
 */
public class VolleyHttpClient implements NetworkService {
    private static final String TAG = "s";

    /**
     * Tag put on requests whose callback has no tag of its own, so cancelRequest with this value
     * reaches all of them; it starts as TAG and setTag restores TAG on null.
     */
    private String defaultTag = TAG;

    /**
     * Timeout in milliseconds that LimitedRetryPolicy reports for every attempt; it does not grow
     * between retries.
     */
    public static final int DEFAULT_TIMEOUT = 10000;
    public static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    /**
     * Separator for multipart bodies: getBody writes it between parts and getBodyContentType
     * advertises it, so both must keep using this one constant.
     */
    public static final String BOUNDARY = "######";
    public static final String CRLF = "\r\n";
    public static final String TWO_HYPHENS = "--";

    /**
     * Built on first use by create for the cookie mode and returned to every later caller of that
     * mode.
     */
    private static VolleyHttpClient cookieInstance;

    /**
     * Set to true only by the device branch of the constructor; prepareRequest does nothing while
     * it is false.
     */
    private boolean deviceMode; //是否处理设备局域网
    private Context appContext;
    /**
     * Non-null only in the cookie client, like cookieHelper; setDebugEnabled, setDefaultHeader and
     * setCustomHost do nothing in device clients because of this.
     */
    private PersistentCookieStore cookieStore;
    private RequestQueue requestQueue;
    /**
     * Held weakly so the client does not keep the interceptor alive; once it is collected,
     * isUrlBlocked lets every URL through.
     */
    private WeakReference<RequestInterceptor> interceptorRef;
    private CookieHelper cookieHelper;

    private String productName = AppConstants.lastValue;
    /**
     * Filled from the package info in the constructor; it stays empty if the lookup fails, and
     * buildHeaders then leaves out the _ver_ header.
     */
    private String versionName = "";
    private String osName = "Android";

    /**
     * Bound to the main looper so readAssetJson can hand its result from its worker thread to the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads the app version, then builds and starts one request queue whose kind depends on
     * forDevice; forSingleDevice only matters in device mode, where it passes 1 instead of 2 when
     * the queue is created.
     */
    private VolleyHttpClient(Context context, boolean forDevice, boolean forSingleDevice) {
        this.appContext = BaseApplication.getAppContext();
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (forDevice) {
            // Device queue: an HttpClientStack over AndroidHttpClient with the user agent
            // volley/0, named deviceVolley; no cookie store or CookieHelper is set up on this
            // path.
            requestQueue = Volley.newRequestQueue(appContext,
                    new HttpClientStack(AndroidHttpClient.newInstance("volley/0")),
                    forSingleDevice ? 1 : 2, "deviceVolley");
            deviceMode = true;
        } else {
            // Cookie queue: cookies persist in PersistentCookieStore, the CookieManager accepts
            // every cookie, and CookieHelper wraps that manager for the queue.
            cookieStore = new PersistentCookieStore(context);
            CookieManager cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
            // Must run after cookieStore is assigned, because setDebugEnabled skips a null store;
            // passing false turns the store on.
            setDebugEnabled(false);
            cookieHelper = new CookieHelper(cookieManager);
            requestQueue = Volley.newRequestQueue(context, cookieHelper);
        }
        // Both branches reach this start, so the queue is running by the time create returns the
        // client.
        requestQueue.start();
    }

    /**
     * Returns true only when an interceptor is still reachable and its intercept says so; with
     * none set, or one already collected, nothing is blocked.
     */
    private boolean isUrlBlocked(String url) {
        if (interceptorRef != null) {
            RequestInterceptor interceptor = interceptorRef.get();
            if (interceptor != null) {
                return interceptor.intercept(url);
            }
        }
        return false;
    }

    // 生成默认请求头
    private HashMap<String, String> buildHeaders() {
        // Builds a fresh map on every call, so request objects never share it; each header is
        // added only when its value is non-empty, e.g. with versionName empty the map holds just
        // _os_ and _product_.
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(osName)) {
            headers.put("_os_", osName);
        }
        if (!TextUtils.isEmpty(productName)) {
            headers.put("_product_", productName);
        }
        if (!TextUtils.isEmpty(versionName)) {
            headers.put("_ver_", versionName);
        }
        return headers;
    }

    /**
     * Returns one shared client per mode, built on first call from the application context: at
     * most three instances, one for cookies and two for devices, with forSingleDevice picking
     * between the device pair; it is ignored when forDevice is false.
     */
    protected static VolleyHttpClient create(Context context, boolean forDevice, boolean forSingleDevice) {
        if (forDevice) {
            if (forSingleDevice) {
                if (deviceSingleInstance == null) {
                    deviceSingleInstance = new VolleyHttpClient(context.getApplicationContext(), true, true);
                }
                return deviceSingleInstance;
            }
            if (deviceInstance == null) {
                deviceInstance = new VolleyHttpClient(context.getApplicationContext(), true, false);
            }
            return deviceInstance;
        } else {
            if (cookieInstance == null) {
                cookieInstance = new VolleyHttpClient(context.getApplicationContext(), false, false);
            }
            return cookieInstance;
        }
    }

    private static VolleyHttpClient deviceInstance;
    private static VolleyHttpClient deviceSingleInstance;

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag
     */
    @Override
    public void cancelRequest(Object tag) {
        // Cancels every queued or running request whose tag equals this value; the senders tag
        // each request with the callback's tag or with defaultTag.
        requestQueue.cancelAll(tag);
    }

    @Override
    public void enqueueRequest(String requestUrl, ResponseCallback responseCallback) {
        // Sends the URL as a DELETE request through delete, allowing at most two retries.
        delete(requestUrl, responseCallback, new LimitedRetryPolicy(2));
    }

    @Override
    public void setTag(String tag) {
        // A null argument resets to TAG, so the fallback tag used by the senders is never null.
        defaultTag = tag == null ? TAG : tag;
    }

    @Override
    public void addToQueue(Request request) {
        // Every sender that is not stopped by a blocked URL ends here, and so does buildRequest.
        requestQueue.add(request);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        // Inverted mapping: enabling debug turns the cookie store off and disabling debug turns it
        // on; device clients have no store, so nothing happens for them.
        if (cookieStore != null) {
            cookieStore.setEnabled(!enabled);
        }
    }

    @Override
    public void setDefaultHeader(@NonNull String name, @NonNull String value) {
        if (cookieStore != null) {
            // Reads the cookies stored for the URI parsed from name and adds each one again under
            // the URI parsed from value; no request header is changed. URI.create throws
            // IllegalArgumentException for a string that is not a valid URI.
            List<HttpCookie> cookies = cookieStore.get(URI.create(name));
            if (cookies != null) {
                URI uri = URI.create(value);
                for (HttpCookie cookie : cookies) {
                    cookieStore.add(uri, cookie);
                }
            }
        }
    }

    @Override
    public void setCustomHost(String host, String ip) {
        if (cookieHelper != null) {
            // Passes the host-to-IP mapping on to CookieHelper; only the cookie client has one, so
            // device clients ignore the call.
            cookieHelper.setCustomHost(host, ip);
        }
    }

    /**
     * Sets the interceptor for requests; it is held weakly, null removes it.
     *
     * @param requestInterceptor
     */
    @Override
    public void addInterceptor(RequestInterceptor requestInterceptor) {
        // Only one interceptor is kept: a new call replaces the previous one.
        if (requestInterceptor != null) {
            interceptorRef = new WeakReference<>(requestInterceptor);
        } else {
            interceptorRef = null;
        }
    }

    /**
     * Request that sends a JSON string body and yields a JSONObject; it uses buildHeaders for its
     * headers and gives the callback a flag that is true when networkTimeMs is above zero.
     */
    public class JsonResponseRequest extends JsonRequest<JSONObject> {
        ResponseCallback callback;

        public JsonResponseRequest(String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, ResponseCallback callback) {
            // GET when there is no body, POST otherwise.
            this(requestBody == null ? Method.GET : Method.POST, url, requestBody, listener, errorListener, callback);
        }

        public JsonResponseRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, ResponseCallback callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            if (callback != null) {
                // The flag is set before parsing, so the callback receives it even when parsing
                // then fails.
                callback.setFromNetwork(response.networkTimeMs > 0);
            }
            try {
                // Decodes with the charset named in the response headers, falling back to
                // PROTOCOL_CHARSET; a bad charset or bad JSON text becomes a ParseError, which
                // dispatchError reports as -4.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }

    /**
     * Same flow as JsonResponseRequest, but the decoded body string goes to the listener unparsed,
     * so only a charset failure yields a ParseError.
     */
    public class StringResponseRequest extends JsonRequest<String> {
        ResponseCallback callback;

        public StringResponseRequest(String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener, ResponseCallback callback) {
            this(requestBody == null ? Method.GET : Method.POST, url, requestBody, listener, errorListener, callback);
        }

        public StringResponseRequest(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener, ResponseCallback callback) {
            super(method, url, requestBody, listener, errorListener);
            this.callback = callback;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            if (callback != null) {
                callback.setFromNetwork(response.networkTimeMs > 0);
            }
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
                return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * GET request whose result is the whole response body wrapped in a ByteArrayInputStream, so
     * the listener reads bytes already held in memory.
     */
    public class ImageStreamRequest extends Request<InputStream> {

        private final Response.Listener<InputStream> imageListener;

        /**
         * Creates a GET request that delivers the raw response body as a stream.
         *
         * @param url           URL of the image
         * @param listener      Listener to receive the image stream
         * @param errorListener Error listener
         */
        public ImageStreamRequest(String url, Response.Listener<InputStream> listener,
                                  Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            imageListener = listener;
        }

        @Override
        protected void deliverResponse(InputStream response) {
            imageListener.onResponse(response);
        }

        @Override
        protected Response<InputStream> parseNetworkResponse(
                NetworkResponse response) {
            // A null body becomes a NetworkError, which dispatchError reports as -1.
            if (response.data != null) {
                return Response.success(new ByteArrayInputStream(response.data), HttpHeaderParser.parseCacheHeaders(response));
            }
            return Response.error(new NetworkError(response));
        }
    }

    @Override
    public void postParams(String url, Map<String, String> params, final ResponseCallback callback) {
        // Renders the map as JSON object text, e.g. a map of a to 1 becomes {"a":"1"}, and sends
        // it as the raw body of postBody.
        String requestBody = new JSONObject(params).toString();
        postBody(url, requestBody, callback);
    }

    @Override
    public void getWithOptions(String url, final ResponseCallback callback, boolean clearCache, boolean shouldCache, boolean parseTime) {
        // parseTime selects the result type in requestAdvanced: true gives a JSONObject, false a
        // String.
        requestAdvanced(url, callback, clearCache, shouldCache, parseTime, new LimitedRetryPolicy(2));
    }

    @Override
    public void getWithCache(String url, final ResponseCallback callback, boolean clearCache, boolean shouldCache) {
        // Always parses the reply as JSON and allows two retries.
        requestAdvanced(url, callback, clearCache, shouldCache, true, new LimitedRetryPolicy(2));
    }

    @Override
    public void getWithRetryPolicy(String url, final ResponseCallback callback, boolean clearCache, boolean shouldCache, RetryPolicy retryPolicy) {
        // Same as getWithCache, but with the caller's retry policy instead of two retries.
        requestAdvanced(url, callback, clearCache, shouldCache, true, retryPolicy);
    }

    @Override
    public void delete(String url, final ResponseCallback callback, RetryPolicy retryPolicy) {
        // URL logging happens only while AppConstants.isEnabled returns true.
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpDelete url " + url);
        }
        // Has an effect only on device clients, where it may bind the process to Wi-Fi before the
        // request is built.
        prepareRequest(url);
        // DELETE with no body; both listeners skip the callback when it is null, and the callback
        // also receives the network flag.
        JsonRequest<JSONObject> request = new JsonResponseRequest(Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    dispatchError(error, callback);
                }
            }
        }, callback);

        // The caller's policy replaces the request's own for every attempt.
        request.setRetryPolicy(retryPolicy);
        // A non-empty callback tag wins; otherwise defaultTag is used, so cancelRequest with
        // defaultTag reaches every call made without a tag.
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        // A blocked URL is reported at once as -1 with the net_error text on the calling thread,
        // and the request is never queued.
        if(isUrlBlocked(url)) {
            callback.onError(-1, BaseApplication.getAppContext().getString(R.string.net_error));
        } else {
            addToQueue(request);
        }
    }

    @Override
    public void readAssetJson(String assetPath, final ResponseCallback callback) {
        // Reads the asset on a new thread and posts the outcome to the main thread, so the
        // callback runs on the main thread whether the read succeeds or fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String errorMessage = null;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                InputStream assetStream = null;
                try {
                    assetStream = appContext.getAssets().open(assetPath);
                    // Copies in 4096-byte chunks until read returns -1, then decodes all bytes
                    // with the platform default charset.
                    byte[] bytes = new byte[4096];
                    int readBytes;
                    while ((readBytes = assetStream.read(bytes, 0, bytes.length)) != -1) {
                        output.write(bytes, 0, readBytes);
                    }
                    String jsonString = new String(output.toByteArray());
                    object = new JSONObject(jsonString);
                } catch (IOException e) {
                    // An unreadable asset and bad JSON both leave object null and keep the
                    // exception message as the reason.
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    errorMessage = e.getMessage();
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so a failure in one, including a null
                    // assetStream after open failed, does not skip the other.
                    try {
                        assetStream.close();
                    } catch (Exception ignore) {
                    }
                    try {
                        output.close();
                    } catch (Exception ignore) {
                    }
                }
                // Copied into finals so the main-thread runnable can capture them.
                final JSONObject result = object;
                final String reason = errorMessage;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure is reported as -4, the same code dispatchError gives a
                        // ParseError, with the exception message as text; that message may be
                        // null.
                        if (result != null) {
                            callback.onResponse(result);
                        } else {
                            callback.onError(-4, reason);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void postForm(String url, Map<String, String> params, final ResponseCallback callback) {
        // Only the log renders params as JSON; the request itself hands them over as form params
        // through MapParamsRequest.getParams.
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpPost url " + url);
            LogUtils.log(TAG, "httpPost requestBody " + new JSONObject(params).toString());
        }
        //设置网络
        prepareRequest(url);
        // Always a POST, because this constructor is given the method directly instead of choosing
        // by params.
        Request<JSONObject> request = new MapParamsRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchError(error, callback);
            }
        });

        // At most two retries and no caching for form posts.
        request.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        request.setShouldCache(false);
        if(isUrlBlocked(url)) {
            callback.onError(-1, BaseApplication.getAppContext().getString(R.string.net_error));
        } else {
            addToQueue(request);
        }
    }

    /**
     * Request that supplies its params through getParams, so the base Request builds the body from
     * them; the reply is decoded with the header charset or utf-8 and parsed as a JSONObject.
     */
    public class MapParamsRequest extends Request<JSONObject> {
        protected static final String DEFAULT_CHARSET = "utf-8";
        private final Response.Listener<JSONObject> mListener;
        private Map<String, String> mParams;

        public MapParamsRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
            // GET when params is null, POST otherwise.
            this(params == null ? Method.GET : Method.POST, url, params, listener, errorListener);
        }

        public MapParamsRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {

            super(method, url, errorListener);
            mParams = params;
            mListener = listener;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Returns the caller's map as given; changes the caller makes before the body is built
            // are sent.
            return mParams;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }


    /**
     * POST request whose body is built in memory as multipart/form-data: one part per form field,
     * then one file part, then the closing boundary.
     */
    public class MultipartUploadRequest extends Request<JSONObject> {
        private final Response.Listener<JSONObject> successListener;
        protected static final String DEFAULT_CHARSET = "utf-8";
        private Map<String, String> formFields;
        private File file;

        /**
         * @param url           Url for request
         * @param formFields    Fields in the form
         * @param file          Represents file to upload
         * @param listener      Listener for response
         * @param errorListener Error Listener
         */
        public MultipartUploadRequest(String url,
                                      Map<String, String> formFields, File file, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.formFields = formFields;
            this.successListener = listener;
            this.file = file;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            this.successListener.onResponse(response);
        }

        @Override
        public byte[] getBody() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Each field becomes one part, e.g. key a with value 1 writes --######, CRLF, the line
            // Content-Disposition: form-data; name="a" with CRLF, an empty CRLF line, 1, then
            // CRLF.
            if (formFields != null && formFields.size() > 0) {
                Set<String> kesSet = formFields.keySet();
                Iterator<String> ite = kesSet.iterator();
                while (ite.hasNext()) {
                    String key = ite.next();
                    String value = formFields.get(key);
                    // A write failure is only printed, and the loop moves on to the next field.
                    try {
                        bos.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset
                                .forName("UTF-8")));
                        bos.write(("Content-Disposition: form-data; name=\"" + key
                                + "\"" + CRLF).getBytes(Charset
                                .forName("UTF-8")));
                        bos.write(CRLF.getBytes(Charset
                                .forName("UTF-8")));
                        bos.write(value.getBytes(Charset
                                .forName("UTF-8")));
                        bos.write(CRLF.getBytes(Charset
                                .forName("UTF-8")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 文件数据
            if (file != null && file.length() > 0) {
                // The file part is skipped when file is null or empty; otherwise the whole file is
                // read into memory and written as a part named file carrying its file name,
                // between its boundary line and a trailing CRLF.
                try {
                    byte[] file_data = new byte[(int) file.length()];
                    FileInputStream fStream = new FileInputStream(file);
                    fStream.read(file_data);
                    bos.write((TWO_HYPHENS + BOUNDARY + CRLF).getBytes(Charset
                            .forName("UTF-8")));
                    bos.write(("Content-Disposition: form-data; name=\"file\"; " +
                            "filename=\"" + file.getName() + "\"" + CRLF).getBytes(Charset
                            .forName("UTF-8")));
                    bos.write(CRLF.getBytes(Charset
                            .forName("UTF-8")));
                    //写数据
                    bos.write(file_data);
                    bos.write(CRLF.getBytes(Charset
                            .forName("UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 请求结束标志
            try {
                // The closing boundary --######-- and CRLF is written even with no fields and no
                // file, so an empty upload consists of this line alone.
                bos.write((TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF).getBytes(Charset
                        .forName("UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bos.toByteArray();
        }

        @Override
        public String getBodyContentType() {
            // Advertises the same BOUNDARY that getBody writes, e.g.
            // multipart/form-data;boundary=######.
            return MULTIPART_CONTENT_TYPE + ";boundary=" + BOUNDARY;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return buildHeaders();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }


    @Override
    public void postBody(String url, String requestBody, final ResponseCallback callback) {
        // Logs the URL and the raw body only while AppConstants.isEnabled returns true.
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpPost url " + url);
            LogUtils.log(TAG, "httpPost requestBody " + requestBody);
        }
        //设置网络
        prepareRequest(url);
        // POST carrying requestBody unchanged as a JSON body; the callback also receives the
        // network flag from JsonResponseRequest.
        JsonRequest<JSONObject> request = new JsonResponseRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchError(error, callback);
            }
        }, callback);

        request.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        // JSON body posts are never cached.
        request.setShouldCache(false);
        if(isUrlBlocked(url)) {
            callback.onError(-1, BaseApplication.getAppContext().getString(R.string.net_error));
        } else {
            addToQueue(request);
        }
    }


    @Override
    public void uploadFile(String url, Map<String, String> params, File file, final ResponseCallback callback) {
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpForm url " + url);
        }
        //设置网络
        prepareRequest(url);
        // Multipart POST; unlike postBody and postForm it does not call setShouldCache, and its
        // listeners skip a null callback.
        Request request = new MultipartUploadRequest(url, params, file, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (callback != null) {
                    callback.onResponse(object);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    dispatchError(error, callback);
                }
            }
        });
        request.setRetryPolicy(new LimitedRetryPolicy(2));
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        if(isUrlBlocked(url)) {
            callback.onError(-1, BaseApplication.getAppContext().getString(R.string.net_error));
        } else {
            addToQueue(request);
        }
    }

    /**
     * Builds a GET that yields a String when parseTime is false and a JSONObject when true; both
     * kinds then share the same tag, retry policy and cache rules before the interceptor check.
     */
    @Override
    public void requestAdvanced(String url, final ResponseCallback callback, boolean clearCache, boolean shouldCache, boolean parseTime, RetryPolicy retryPolicy) {
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpGet url " + url);
        }
        //设置网络
        prepareRequest(url);
        Request request;
        if (!parseTime) {
            request = new StringResponseRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        dispatchError(error, callback);
                    }
                }
            }, callback);
        } else {
            request = new JsonResponseRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        dispatchError(error, callback);
                    }
                }
            }, callback);
        }

        request.setRetryPolicy(retryPolicy);
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        request.setShouldCache(shouldCache);
        // The cached entry is removed only when caching is on and clearCache is set, and before
        // queueing, so this request does not find the old entry; with shouldCache false the stored
        // entry is left in place.
        if (shouldCache) {
            if (clearCache) {
                requestQueue.getCache().remove(request.getCacheKey());
            }
        }
        if(isUrlBlocked(url)) {
            callback.onError(-1, BaseApplication.getAppContext().getString(R.string.net_error));
        } else {
            addToQueue(request);
        }
    }

    /**
     * Queues an ImageStreamRequest right away and returns it so the caller can keep or cancel it;
     * unlike the other senders it calls neither prepareRequest nor isUrlBlocked and sets no retry
     * policy.
     */
    @Override
    public Request buildRequest(String url, final ResponseCallback callback) {
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "httpGetImage url " + url);
        }
        Request request = new ImageStreamRequest(url,
                new Response.Listener<InputStream>() {
                    @Override
                    public void onResponse(InputStream response) {
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchError(error, callback);
            }
        });
        if (callback != null && !TextUtils.isEmpty(callback.getTag())) {
            request.setTag(callback.getTag());
        } else {
            request.setTag(defaultTag);
        }
        // Image streams are never cached.
        request.setShouldCache(false);
        addToQueue(request);

        return request;
    }

    /**
     * Maps the error type to a code and always sends the same net_error text. The checks run in
     * order, so an error that is an instance of several checked types gets the code of the first
     * match; unlisted types and a null error get -8.
     */
    private void dispatchError(VolleyError error, ResponseCallback callback) {
        if (AppConstants.isEnabled()) {
            LogUtils.log(TAG, "onErrorResponse, error=" + error);
            // The status code is logged only when a network response is attached to the error.
            if (error != null && error.networkResponse != null) {
                LogUtils.log(TAG, "onErrorResponse, error=" + error + "  statusCode " + error.networkResponse.statusCode);
            }
        }

        int errorCode;
        Context context = BaseApplication.getAppContext();
        if (error instanceof NetworkError) {
            errorCode = -1;
        } else if (error instanceof ServerError) {
            errorCode = -2;
        } else if (error instanceof AuthFailureError) {
            errorCode = -3;
        } else if (error instanceof ParseError) {
            errorCode = -4;
        } else if (error instanceof NoConnectionError) {
            errorCode = -5;
        } else if (error instanceof TimeoutError) {
            errorCode = -6;
        } else if (error instanceof UnknownHostError) {
            errorCode = -7;
        } else {
            errorCode = -8;
        }
        // The text does not change with the code, so callers tell failures apart only by the code.
        String errorDesc = context.getString(R.string.net_error);
        callback.onError(errorCode, errorDesc);
    }

    /**
     * Retry policy with a fixed timeout and a cap on retries; each instance keeps its count in its
     * own field, so requests sharing one instance also share that count.
     */
    public static class LimitedRetryPolicy implements RetryPolicy {
        private final int maxRetries;
        private int retryCount;

        public LimitedRetryPolicy(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public int getCurrentTimeout() {
            return DEFAULT_TIMEOUT;
        }

        @Override
        public int getCurrentRetryCount() {
            return this.retryCount;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Counts first, then checks: with maxRetries 2 the first and second calls leave the
            // count at 1 and 2 and allow a retry, and the third reaches 3 and rethrows, giving a
            // request at most three attempts. Being on device Wi-Fi, as SystemUtils reports, stops
            // retrying on the first call.
            this.retryCount++;
            if (SystemUtils.isConnectedToDeviceWifi(BaseApplication.getAppContext()) || !this.isRetryAvailable()) {
                throw error;
            }
        }

        protected boolean isRetryAvailable() {
            // The inclusive bound is what allows exactly maxRetries retries.
            return this.retryCount <= this.maxRetries;
        }
    }

    public void prepareRequest(String url) {
        if (deviceMode) {
            String host = null;
            try {
                URI uri = new URI(url);
                host = uri.getHost();
            } catch (Exception e) {
            }
            if (!"127.0.0.1".equals(host)) {
                NetworkUtils.bindProcessToWifi(appContext, false);
            }
        }
    }
}
