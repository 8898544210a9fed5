package com.hl.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main (UI) thread.
 */
public final class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler handler;

    private ThreadUtil() {
    }

    /** Runs r on a background thread. */
    public static void exec(Runnable r) {
        EXECUTOR.execute(r);
    }

    public static void runOnUI(Runnable r) {
        getHandler().post(r);
    }

    public static void runOnUI(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    /** Removes r from the UI queue if it is still waiting there. */
    public static void clearRunnable(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    private static synchronized Handler getHandler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
