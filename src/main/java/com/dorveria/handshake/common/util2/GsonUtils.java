/*
 * Thin helpers over a new Gson instance per call; null input yields null, and toJson and convert
 * only delegate to toJson2 and fromJson.
 */
package com.dorveria.handshake.common.util2;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> String toJson2(T result) {
        if (result == null) {
            return null;
        }
        return new Gson().toJson(result);
    }

    public static <T, S> T fromJson(S value, Class<T> resultClazz) {
        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        // Converts by serializing value and parsing that JSON into resultClazz. A String argument
        // is therefore serialized as a quoted JSON string rather than parsed as JSON text.
        return gson.fromJson(gson.toJson(value), resultClazz);
    }

    public static <T> String toJson(T result) {
        return toJson2(result);
    }

    public static <T, S> T convert(S value, Class<T> resultClazz) {
        return fromJson(value, resultClazz);
    }
}
