/*
 * Sets the User-Agent header on each outgoing request to the system http.agent property, escaped
 * so that only printable ASCII reaches the header.
 */
package interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private static String getSystemUserAgent() {
        String userAgent = System.getProperty("http.agent");
        // Without the property, a fixed Dalvik-style string is used instead.
        if (userAgent == null) {
            return "Dalvik/2.1.0 (Linux; U; Android 5.0; SM-G9006V Build/LRX21T)";
        }
        return userAgent;
    }

    // Keeps printable ASCII characters and replaces every other character with a Java-style unicode escape
    private static String escapeUnicode(String input) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (int len = input.length(); i < len; i++) {
            char c = input.charAt(i);
            if (c <= 31 || c >= 127) {
                b.append(String.format("\\u%04x", Integer.valueOf(c)));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    @Override // okhttp3.Interceptor
    @NonNull
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String userAgent = escapeUnicode(getSystemUserAgent());
        // header() replaces any User-Agent already set rather than adding a second one.
        Request.Builder requestBuilder = request.newBuilder().header("User-Agent", userAgent);
        return chain.proceed(requestBuilder.build());
    }
}
