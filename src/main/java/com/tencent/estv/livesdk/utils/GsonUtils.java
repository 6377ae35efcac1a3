/*
 * Parses and writes JSON through one shared Gson, which is safe to use from several threads.
 */
package com.tencent.estv.livesdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through one Gson; malformed JSON throws JsonSyntaxException.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The Type overload suits generic types, such as a TypeToken's, and returns Object, so callers
     * cast the result.
     */
    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
