/*
 * Each test starts Main through Unity, which inits the bridge with INIT_JSON. It then drives
 * Main's public methods and checks one of two things: what a registered Probe heard, or the
 * {"code",…} result that Unity captured under an sdkId/funcName. register writes a Probe straight
 * into the two VALVOLIAProxy maps reached through TestMainApplication.registry. Calls by id
 * "Probe" and group calls by sdk_type then reach it without an entry in hl_config. Because those
 * maps are emptied at each app start, a test sees only the modules init created plus its own
 * Probe.
 */
package com.calrevia.unity.bridge;

import static com.calrevia.unity.bridge.TestMainApplication.registry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valvolia.core.VALVOLIAInitConfig;
import com.valvolia.core.define.SDKBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** One test a job of the core bridge (init, calls, group calls, lifecycle, tools), through Main. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /** A module that records what reaches it and answers its "value" argument. */
    public static class Probe extends SDKBase {
        /**
         * Entries are kept in arrival order, and tests compare the whole list's toString, so each
         * entry's exact format is part of the assertions.
         */
        final List<String> heard = new ArrayList<>();

        /**
         * Copying into a TreeMap sorts the keys, so the logged entry does not depend on the
         * incoming map's order. For example, {"value":"a","n":2} logs as "echo {n=2, value=a}".
         * The method returns null when "value" is absent.
         */
        public String echo(Map<String, String> map) {
            heard.add("echo " + new TreeMap<>(map));
            return map.get("value");
        }

        /**
         * The group-call test expects func followed by the args map, e.g. "onEventCustomize
         * {event=level_up}".
         */
        @Override public void callOtherFunction(String func, Map<String, String> args) { heard.add(func + " " + args); }
        /**
         * Each lifecycle hook logs one word, so a single list comparison checks both which hooks
         * arrived and in what order.
         */
        @Override public void onResume(Activity a) { heard.add("resume"); }
        @Override public void onPause(Activity a) { heard.add("pause"); }
        @Override public void onStart(Activity a) { heard.add("start"); }
        @Override public void onStop(Activity a) { heard.add("stop"); }
        @Override public void onRestart(Activity a) { heard.add("restart"); }
        @Override public void onDestroy(Activity a) { heard.add("destroy"); }
        @Override public void onNewIntent(Activity a, Intent i) { heard.add("intent"); }
        /**
         * Request codes are logged so that activity results (5) and permission results (7) can be
         * told apart.
         */
        @Override public void onActivityResult(Activity a, int req, int res, Intent i) { heard.add("result " + req); }
        @Override public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { heard.add("permissions " + req); }
    }

    /** Puts a Probe into the registry as hl_config would: id "Probe", the given sdk_type. */
    static Probe register(String sdkType) throws Exception {
        Probe probe = new Probe();
        // Putting the probe under its id in sdkIDMap is what lets the call tests address it as
        // "Probe". A second register replaces the earlier entry under the same id.
        Map<String, SDKBase> ids = registry("sdkIDMap");
        Map<String, CopyOnWriteArrayList<SDKBase>> groups = registry("moduleMap");
        ids.put(probe.getSdkID(), probe);
        // computeIfAbsent creates the group list on first use of a type. Further registers of the
        // same type append to it.
        groups.computeIfAbsent(sdkType, k -> new CopyOnWriteArrayList<>()).add(probe);
        return probe;
    }

    @Test
    public void initCreatesEveryListedModuleAndAnswersCodeZero() throws Exception {
        Unity.start();
        // The default of -1 keeps a message without "code" from passing as 0.
        assertEquals(0, Unity.last("base", "init").optInt("code", -1));
        // The apiHost from INIT_JSON is expected to reach the config unchanged.
        assertEquals("127.0.0.1:1", VALVOLIAInitConfig.getInstance().getApiHost());
        Map<String, SDKBase> ids = registry("sdkIDMap");
        // Sorting through a TreeSet makes the expected string independent of map order. The list
        // must match exactly, so any change to the modules init creates changes this line.
        assertEquals("[CommonSDK, HttpDnsSDK, OceanEngine, OneKeyLogin, PaymentHub, RegionAgreement, ShuMeiSDK, Wechat]",
                new TreeSet<>(ids.keySet()).toString());
    }

    @Test
    public void callsReachTheModuleOrAnswerSixOrSeven() throws Exception {
        Main main = Unity.start();
        Probe probe = register("probe");
        // The number 2 arrives in the Map<String, String> as the string "2". callString returns
        // what the module returned.
        assertEquals("a", main.callString("Probe", "echo", "{\"value\":\"a\",\"n\":2}"));
        assertEquals("echo {n=2, value=a}", probe.heard.get(0));
        // Both "null" and "" arrive as an empty map rather than null, so echo logs "echo {}"
        // twice.
        main.call("Probe", "echo", "null");
        main.call("Probe", "echo", "");
        assertEquals("[echo {n=2, value=a}, echo {}, echo {}]", probe.heard.toString());
        // callBool: only "true" in any case; callInt: whole ints only.
        assertTrue(main.callBool("Probe", "echo", "{\"value\":\"TRUE\"}"));
        assertFalse(main.callBool("Probe", "echo", "{\"value\":\"1\"}"));
        assertEquals(12, main.callInt("Probe", "echo", "{\"value\":\"12\"}"));
        // "12.5" gives 0 rather than being truncated to 12.
        assertEquals(0, main.callInt("Probe", "echo", "{\"value\":\"12.5\"}"));
        // An unknown module answers code 7, an unknown function code 6.
        assertEquals("", main.callString("NoSuchSDK", "echo", "{}"));
        assertEquals(7, Unity.last("NoSuchSDK", "echo").optInt("code"));
        // For an unknown function, callBool returns false.
        assertFalse(main.callBool("Probe", "noSuchFunction", "{}"));
        assertEquals(6, Unity.last("Probe", "noSuchFunction").optInt("code"));
    }

    @Test
    public void groupCallReachesEveryModuleOfTheType() throws Exception {
        Main main = Unity.start();
        Probe probe = register("statistic");
        main.callGroup("statistic", "onEventCustomize", "{\"event\":\"level_up\"}");
        // A type with no modules reaches nobody and throws nothing, so heard keeps only the first
        // call.
        main.callGroup("noSuchType", "onEventCustomize", "{}");
        assertEquals("[onEventCustomize {event=level_up}]", probe.heard.toString());
    }

    @Test
    public void lifecycleReachesEveryModule() throws Exception {
        Main main = Unity.start();
        Probe probe = register("probe");
        // Instrumentation drives Main's real activity callbacks. onActivityResult and
        // onRequestPermissionsResult are called directly. Every one of them must reach the Probe
        // in this order.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnStop(main);
        in.callActivityOnRestart(main);
        in.callActivityOnStart(main);
        in.callActivityOnResume(main);
        in.callActivityOnNewIntent(main, new Intent());
        main.onActivityResult(5, Activity.RESULT_OK, null);
        main.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        in.callActivityOnDestroy(main);
        assertEquals("[pause, stop, restart, start, resume, intent, result 5, permissions 7, destroy]", probe.heard.toString());
        // Besides passing pause and resume on to modules, Main also reports them under "base" with
        // code 0.
        assertEquals(0, Unity.last("base", "onPause").optInt("code", -1));
        assertEquals(0, Unity.last("base", "onResume").optInt("code", -1));
    }

    @Test
    public void toolsAndUserDefaults() {
        Main main = Unity.start();
        // md5 is expected to return 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", main.md5("abc"));
        assertEquals("hi", new String(main.base64Decode(main.base64Encode("hi".getBytes()))));
        assertTrue(main.readAssets("hl_config").contains("sdk_list"));
        // A missing asset yields "" rather than null or an exception.
        assertEquals("", main.readAssets("no_such_asset"));
        main.saveFile("notes.txt", "one");
        // A second save to the same name overwrites the file rather than appending.
        main.saveFile("notes.txt", "two");
        assertEquals("two", main.readFile("notes.txt"));
        // Main and CommonSDK share the table; "" counts as absent, an empty key is refused.
        main.saveUserDefaults("lang", "fr");
        // The stored "fr" wins over defaultValue "en", which is used only when the key is absent.
        assertEquals("fr", main.callString("CommonSDK", "getUserDefaults", "{\"key\":\"lang\",\"defaultValue\":\"en\"}"));
        main.call("CommonSDK", "saveUserDefaults", "{\"key\":\"lang\",\"value\":\"\"}");
        assertEquals("en", main.getUserDefaults("lang", "en"));
        main.call("CommonSDK", "saveUserDefaults", "{\"key\":\"\",\"value\":\"x\"}");
        assertEquals("d", main.getUserDefaults("", "d"));
    }
}
