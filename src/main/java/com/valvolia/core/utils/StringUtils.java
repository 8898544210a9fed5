package com.valvolia.core.utils;

import android.content.Context;

import com.hl.base.utils.HLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * String, JSON and file helpers of the core layer (org.json based). None of them throws; bad input
 * yields an empty result.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    /** Turns a JSON object into a map of its values as strings; an empty map on bad JSON. */
    public static Map<String, String> jsonStrToMap(String json) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = string2JsonObj(json);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(object.opt(key)));
        }
        return map;
    }

    /** Parses json; an empty JSONObject on null or bad input, never null. */
    public static JSONObject string2JsonObj(String json) {
        if (json == null || json.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            HLLog.e(TAG, "string2JsonObj failed: " + e.getMessage());
            return new JSONObject();
        }
    }

    public static String mapToJsonStr(Map<String, Object> map) {
        return new JSONObject(map == null ? new HashMap<String, Object>() : map).toString();
    }

    /** The value of key, or "" when absent. */
    public static String tryGetString(Map<String, String> m, String key) {
        String value = m == null ? null : m.get(key);
        return value == null ? "" : value;
    }

    /** The value of key as int, or 0 when absent or not a number. */
    public static int tryGetInt(Map<String, String> m, String key) {
        try {
            return Integer.parseInt(tryGetString(m, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True only when the value of key is "true" (any case). */
    public static boolean tryGetBool(Map<String, String> m, String key) {
        return Boolean.parseBoolean(tryGetString(m, key).trim());
    }

    /** Puts value under key; a JSONException is only logged. */
    public static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            HLLog.e(TAG, "put failed: " + e.getMessage());
        }
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of s; "" on failure. */
    public static String getMD5(String s) {
        if (s == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            HLLog.e(TAG, "getMD5 failed: " + e.getMessage());
            return "";
        }
    }

    /** Reads assets/assetName as UTF-8; "" on failure (also with a null ctx). */
    public static String readFile2String(Context ctx, String assetName) {
        if (ctx == null) {
            return "";
        }
        try (InputStream in = ctx.getAssets().open(assetName)) {
            return readAll(in);
        } catch (Exception e) {
            HLLog.e(TAG, "readFile2String failed: " + e.getMessage());
            return "";
        }
    }

    /** Reads a file of the app's internal storage as UTF-8; "" on failure. */
    public static String readFileFromInternalStorage(String fileName, Context ctx) {
        try (InputStream in = ctx.openFileInput(fileName)) {
            return readAll(in);
        } catch (Exception e) {
            HLLog.e(TAG, "readFileFromInternalStorage failed: " + e.getMessage());
            return "";
        }
    }

    /** Writes (replaces) a file of the app's internal storage as UTF-8; failures are only logged. */
    public static void writeFileToInternalStorage(String fileName, String content, Context ctx) {
        try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            HLLog.e(TAG, "writeFileToInternalStorage failed: " + e.getMessage());
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
