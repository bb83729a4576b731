/*
 * Wraps one shared Gson instance for JSON conversion to and from strings, readers and streams. The
 * Type overloads accept generic types such as parameterized lists, which a plain Class cannot
 * describe.
 */
package com.mibetro.dashcam.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Holder class: the Gson instance is built once, when the JVM first initializes this class on
     * the first getGson call.
     */
    private static class GsonHolder {
        /**
         * Dates use yyyy-MM-dd HH:mm:ss, null fields are written as JSON null, and characters such
         * as < and > are written as-is rather than as unicode escapes.
         */
        private static Gson INSTANCE = new Gson()
                .newBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .serializeNulls()
                .disableHtmlEscaping()
                .create();

        static Gson getInstance() {
            return INSTANCE;
        }
    }

    private static Gson getGson() {
        return GsonHolder.getInstance();
    }

    public static <T> T fromJsonStream(JsonReader jsonReader, Type clazz) {
        return getGson().fromJson(jsonReader, clazz);
    }

    public static <T> T fromReader(Reader reader, Class<T> clazz) {
        return getGson().fromJson(reader, clazz);
    }

    public static <T> T fromReaderType(Reader reader, Type clazz) {
        return getGson().fromJson(reader, clazz);
    }

    public static <T> T fromString(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T fromStringType(String json, Type clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    public static String toJsonType(Object object, Type type) {
        return getGson().toJson(object, type);
    }

}
