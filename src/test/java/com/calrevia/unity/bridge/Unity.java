/*
 * Captures the bridge's outgoing messages by wrapping System.out once. Every byte is still
 * printed, and each complete line that begins with "UnitySendMessage SDKCallback " is kept in
 * LINES. results and last parse those lines back into JSON. start builds Main with Robolectric's
 * full setup, drops the lines printed during setup, calls VALVOLIAInit and then idles the main
 * looper. The shared static state is guarded by the class lock, so writers and readers on
 * different threads see the same lines.
 */
package com.calrevia.unity.bridge;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part in tests: starts Main, inits the bridge and reads back what the bridge sent
 * through UnityPlayer.UnitySendMessage (the stand-in prints one line a message).
 */
public final class Unity {

    public static final String GAME_OBJECT = "SDKCallback";
    public static final String INIT_JSON = "{\"env\":\"test\",\"gameCode\":\"demo\",\"packageCode\":\"demo\","
            + "\"apiHost\":\"127.0.0.1:1\",\"region\":\"cn\"}";

    /**
     * Kept lines, oldest first. start and clear empty it.
     */
    private static final List<String> LINES = new ArrayList<>();
    /**
     * Bytes of the line being printed, held until its '\n' arrives.
     */
    private static final ByteArrayOutputStream PENDING = new ByteArrayOutputStream();
    /**
     * Wrapping a second time would nest two capturing streams, and each line would be kept twice.
     */
    private static boolean teed;

    private Unity() {
    }

    /** Starts Main and calls VALVOLIAInit with the given init JSON; messages sent before are forgotten. */
    public static Main start(String initJson) {
        tee();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Clearing after setup drops messages from Main's own startup, so last("base", "init")
        // sees only this init.
        clear();
        main.VALVOLIAInit(GAME_OBJECT, initJson);
        // This runs tasks already posted to the main looper, so answers posted there are captured
        // before start returns.
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static Main start() {
        return start(INIT_JSON);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    /** Every {"code","msg","data"} the bridge sent under sdkId/funcName, oldest first. */
    public static synchronized List<JSONObject> results(String sdkId, String funcName) {
        List<JSONObject> found = new ArrayList<>();
        for (String line : LINES) {
            try {
                // The message JSON begins at the first '{' after the prefix.
                JSONObject message = new JSONObject(line.substring(line.indexOf('{')));
                if (sdkId.equals(message.optString("sdkId")) && funcName.equals(message.optString("funcName"))) {
                    // "data" holds JSON as text, so it is parsed a second time.
                    found.add(new JSONObject(message.getString("data")));
                }
            } catch (JSONException e) {
                // Only prefixed lines are kept, so any such line that is not a bridge message
                // fails the test.
                throw new AssertionError("not a bridge message: " + line, e);
            }
        }
        return found;
    }

    /** The last result sent under sdkId/funcName, or null. */
    public static JSONObject last(String sdkId, String funcName) {
        List<JSONObject> found = results(sdkId, funcName);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Runs the main looper (and lets background work go on) until the value is there, up to 20 s. */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances 20 ms of virtual main-looper time, then sleeps 20 ms of real
            // time so background threads can progress. It returns the first non-null value and
            // fails once 20 s of wall-clock time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            T found = value.get();
            if (found != null) {
                return found;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static synchronized void tee() {
        if (teed) {
            return;
        }
        teed = true;
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // The original stream still receives every byte, so test output stays visible.
                out.write(b);
                synchronized (Unity.class) {
                    if (b == '\n') {
                        // Whole lines are decoded at once, so multi-byte UTF-8 characters are
                        // never split.
                        String line = new String(PENDING.toByteArray(), StandardCharsets.UTF_8);
                        PENDING.reset();
                        if (line.startsWith("UnitySendMessage " + GAME_OBJECT + " ")) {
                            LINES.add(line);
                        }
                    } else {
                        PENDING.write(b);
                    }
                }
            }
        }, true, StandardCharsets.UTF_8));
    }
}
