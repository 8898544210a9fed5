package com.hl.base.utils;

import android.util.Log;

/**
 * Static log helper of the SDK layer. Logs go to android.util.Log; info logs only while the debug
 * switch is on. Needs no init step, so it may be used from static initializers.
 */
public final class HLLog {
    /** The log switch: info logs are written only while it is on. */
    private static final boolean DEBUG = true;

    private HLLog() {
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void i(Class<?> cls, String msg) {
        i(tagOf(cls), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(Class<?> cls, String msg) {
        w(tagOf(cls), msg);
    }

    public static void w(Class<?> cls, String msg, Throwable t) {
        Log.w(tagOf(cls), String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg) {
        e(tagOf(cls), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(Class<?> cls, String msg, Throwable t) {
        e(tagOf(cls), msg, t);
    }

    private static String tagOf(Class<?> cls) {
        return cls == null ? "HLLog" : cls.getSimpleName();
    }
}
