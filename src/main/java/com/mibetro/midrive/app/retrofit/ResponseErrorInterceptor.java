/*
 * Checks successful JSON responses for an application-level error flag and turns two known error
 * codes into app-wide events before the response reaches the caller. After the request proceeds, a
 * successful body whose content subtype is "json" is read as text and parsed as a JSON object. If
 * "error" is true, code 500001 posts the request URL on "app_login_expired", and 500006 posts a
 * delete timestamp on "app_account_remove". Reading consumes the body, so every JSON path returns
 * a rebuilt body: the re-serialized object, or the original text if parsing fails.
 */
package com.mibetro.midrive.app.retrofit;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        if (response.isSuccessful() && response.body() != null && response.body().contentType() != null) {
            // Non-JSON bodies such as images or plain text are returned before their stream is
            // read.
            if (!"json".equalsIgnoreCase(response.body().contentType().subtype())) {
                return response;
            }
            MediaType mediaType = response.body().contentType();
            ResponseBody body = response.body();
            // Reading consumes the body stream, so a new body is built from the read text
            // below.
            String bodyString = body.string();
            try {
                JsonObject jsonObject = JsonParser.parseString(bodyString).getAsJsonObject();
                // The error branch runs only when "error" is present and reads as boolean true.
                if (jsonObject.has("error") && jsonObject.get("error").getAsBoolean()) {
                    // Without an "errorCode" field the code stays 0, which matches neither branch
                    // below.
                    int errorCode = 0;
                    if (jsonObject.has("errorCode")) {
                        errorCode = jsonObject.get("errorCode").getAsInt();
                    }
                    if (errorCode == 500001) {
                        LiveDataBus.getInstance().with("app_login_expired", String.class).postValue(request.url().toString());
                    } else if (errorCode == 500006) {
                        // deleteDate stays 0 when "resultBodyObject" or its "deleteDate" is
                        // missing or of the wrong shape; the event is still posted.
                        long deleteDate = 0;
                        try {
                            JsonObject resultBodyObject = jsonObject.get("resultBodyObject").getAsJsonObject();
                            deleteDate = resultBodyObject.get("deleteDate").getAsLong();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The payload object is dropped before the body is rebuilt, so downstream
                        // parsers see the error without it.
                        jsonObject.remove("resultBodyObject");
                        LiveDataBus.getInstance().with("app_account_remove", Long.class).postValue(deleteDate);
                    }
                }
                ResponseBody newBody = ResponseBody.create(mediaType, jsonObject.toString());
                return response.newBuilder().body(newBody).build();
            } catch (Exception e) {
                e.printStackTrace();
                return response.newBuilder().body(ResponseBody.create(mediaType, bodyString)).build();
            }
        }
        return response;
    }
}
