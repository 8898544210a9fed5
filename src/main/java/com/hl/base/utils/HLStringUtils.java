package com.hl.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Gson based JSON helpers. Keys follow field names, or @SerializedName where a field has one.
 */
public final class HLStringUtils {
    private static final String TAG = "HLStringUtils";
    // No HTML escaping, so '=' or '&' in values stay as they are.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HLStringUtils() {
    }

    /** Parses json into cls; null on empty or bad input. */
    public static <T> T jsonStringToObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            HLLog.e(TAG, "jsonStringToObject failed: " + e.getMessage());
            return null;
        }
    }

    /** Maps the entries of map onto the fields of cls (a field per key). */
    public static <T> T mapToObject(Map<String, String> map, Class<T> cls) {
        return GSON.fromJson(GSON.toJsonTree(map), cls);
    }

    public static String mapToJsonStr(Map<String, ?> map) {
        return GSON.toJson(map);
    }

    public static String objectToJsonString(Object o) {
        return GSON.toJson(o);
    }

    /** Parses a JSON array into a list of cls; an empty list on empty or bad input. */
    public static <T> List<T> stringToList(String json, Class<T> cls) {
        try {
            List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            if (list != null) return list;
        } catch (RuntimeException e) {
            HLLog.e(TAG, "stringToList failed: " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /** Formats millis as local "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
