/*
 * Checks each successful JSON response for an error flag and posts session events on a
 * LiveDataBus. Error code 500001 posts the request URL as a login-expiry signal. Error code 500006
 * posts a deletion time as an account-removal signal. The body has to be read as a string to check
 * it, so a new body is built before the response is returned.
 */
package interceptor;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ErrorResponseInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Non-2xx, bodiless, untyped and non-JSON responses pass through untouched; for example, a
        // text/html error page is returned as is.
        if (!response.isSuccessful() || response.body() == null || response.body().contentType() == null || !"json".equalsIgnoreCase(response.body().contentType().subtype())) {
            return response;
        }
        MediaType mediaType = response.body().contentType();
        ResponseBody resBody = response.body();
        String bodyString = resBody.string();
        try {
            JsonObject jsonObject = JsonParser.parseString(bodyString).getAsJsonObject();
            if (jsonObject.has("error") && jsonObject.get("error").getAsBoolean()) {
                // A missing errorCode stays 0, which matches neither branch, so the body is
                // re-serialized but no event is posted.
                int errorCode = 0;
                if (jsonObject.has("errorCode")) {
                    errorCode = jsonObject.get("errorCode").getAsInt();
                }
                if (errorCode == 500001) {
                    String strErrorResponse = request.url().toString();
                    LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(strErrorResponse);
                } else if (errorCode == 500006) {
                    // Stays 0 if resultBodyObject or deleteDate is absent or malformed, so the
                    // removal event still fires.
                    long deleteTime = 0;
                    try {
                        deleteTime = jsonObject.get("resultBodyObject").getAsJsonObject().get("deleteDate").getAsLong();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // resultBodyObject is stripped before the body is rebuilt, so later consumers
                    // never see it.
                    jsonObject.remove("resultBodyObject");
                    LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(Long.valueOf(deleteTime));
                }
            }
            // The original body stream was consumed when read, so a new one is built
            ResponseBody restoredBody = ResponseBody.create(mediaType, jsonObject.toString());
            return response.newBuilder().body(restoredBody).build();
        } catch (Exception e) {
            // Non-object JSON or a non-boolean error field ends up here, and the unmodified
            // original text is restored as the body.
            e.printStackTrace();
            return response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
        }
    }
}
