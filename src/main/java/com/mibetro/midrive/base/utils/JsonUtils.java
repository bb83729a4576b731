/*
 * Sends all JSON conversion through a single shared Gson instance, built once in a nested holder
 * class. Each public overload forwards unchanged to the Gson method with the same parameters. The
 * Type overloads handle generic targets such as a list of objects described by a TypeToken.
 */
package com.mibetro.midrive.base.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson getGson() {
        // The holder class and its Gson are created on first use, when the class loads.
        return JsonUtils.GsonHolder.getInstance();
    }

    public static <T> T fromJson(JsonReader json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static<T> T fromJson(String json, Type typeOfT) {
        return getGson().fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return getGson().toJson(src, typeOfSrc);
    }


    private static class GsonHolder {
        /**
         * serializeNulls writes null fields as "name": null instead of leaving them out.
         * disableHtmlEscaping keeps '<', '>', '&' and '=' literal. Dates are written and read with
         * the "yyyy-MM-dd HH:mm:ss" pattern.
         */
        private static Gson gson = new Gson()
                .newBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .disableHtmlEscaping()
                .create();

        static Gson getInstance() {
            return gson;
        }
    }
}
