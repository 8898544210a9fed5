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
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    /** Runs r on a background thread. */
    public static void exec(Runnable r) {
        EXECUTOR.execute(r);
    }

    public static void runOnUI(Runnable r) {
        HANDLER.post(r);
    }

    public static void runOnUI(Runnable r, long delayMillis) {
        HANDLER.postDelayed(r, delayMillis);
    }

    /** Removes r from the UI queue if it is still waiting there. */
    public static void clearRunnable(Runnable r) {
        HANDLER.removeCallbacks(r);
    }
}
