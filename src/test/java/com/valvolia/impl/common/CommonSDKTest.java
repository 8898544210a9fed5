/*
 * Drives CommonSDK through the Unity bridge test harness: each test starts a Main with
 * Unity.start, calls a method by SDK name and method name with a JSON argument, then checks either
 * the returned value or the replies Unity collected for a function name. Robolectric plays the
 * device: sticky battery broadcasts, shadowed network capabilities fed to the registered
 * callbacks, secure settings, and APK files built in a temporary folder whose path is put into the
 * application info. VALVOLIAConf keeps the ad channel for the process, so forgetAdChannel must run
 * between changing the APK or the saved value and asking for the channel again.
 */
package com.valvolia.impl.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.valvolia.core.VALVOLIAConf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonSDKTest {

    private static final String SDK = "CommonSDK";

    /**
     * Holds the APK files that apk builds; JUnit deletes the folder after each test, so each test
     * needs its own files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each expected value is computed from the same platform source the SDK reads, so the test
     * holds at any Robolectric SDK level; for example getInstallTime is firstInstallTime in whole
     * seconds as a string, so 123456789 ms gives "123456".
     */
    @Test
    public void deviceAndAppInfoComeFromTheDevice() throws Exception {
        Main main = Unity.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);

        assertEquals(Build.VERSION.SDK_INT, main.callInt(SDK, "getSdkVersion", "{}"));
        assertEquals("android_" + Build.VERSION.SDK_INT, main.callString(SDK, "getDeviceOS", "{}"));
        assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, main.callString(SDK, "getDeviceBrand", "{}"));
        assertEquals(app.getPackageName(), main.callString(SDK, "getBundleID", "{}"));
        // A package without a versionName is expected as an empty string, not null.
        assertEquals(info.versionName == null ? "" : info.versionName, main.callString(SDK, "getVersionName", "{}"));
        assertEquals(info.versionCode, main.callInt(SDK, "getVersionCode", "{}"));
        assertEquals(String.valueOf(info.firstInstallTime / 1000), main.callString(SDK, "getInstallTime", "{}"));
        // The id is written into secure settings first, so getAndroidId and getUUID both read this
        // value rather than the emulated default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", main.callString(SDK, "getAndroidId", "{}"));
        // getUUID is expected as the MD5 of the android id followed by Build.SERIAL, in 32
        // lower-case hex digits; %032x restores leading zeros that BigInteger drops, so a digest
        // starting with byte 0x0f still gives 32 characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("9774d56d682e549c" + Build.SERIAL).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), main.callString(SDK, "getUUID", "{}"));
        assertEquals(Runtime.getRuntime().availableProcessors(), main.callInt(SDK, "getCPUNum", "{}"));
        // the country code is what Unity saved before
        main.call(SDK, "saveUserDefaults", "{\"key\":\"CountryCode\",\"value\":\"SG\"}");
        assertEquals("SG", main.callString(SDK, "getGooglePayCountry", "{}"));
    }

    /**
     * Walks the three sources getAdChannel tries in order, and shows that a channel found in the
     * block is written back under the ad_channel key, so a later call finds it as a saved value.
     */
    @Test
    public void adChannelTakesSavedValueThenWalleBlockThenOfficial() throws Exception {
        Main main = Unity.start();
        // nothing saved: the channel walle wrote into the APK Signing Block, which is then saved
        main.getApplicationInfo().sourceDir = apk("{\"channel\":\"huawei\"}").getPath();
        forgetAdChannel();
        assertEquals("huawei", main.callString(SDK, "getAdChannel", "{}"));
        assertEquals("huawei", main.callString(SDK, "getUserDefaults", "{\"key\":\"ad_channel\"}"));

        // a saved value wins over the block
        main.call(SDK, "saveUserDefaults", "{\"key\":\"ad_channel\",\"value\":\"store\"}");
        forgetAdChannel();
        assertEquals("store", main.callString(SDK, "getAdChannel", "{}"));

        // nothing saved and an APK without a signing block
        main.call(SDK, "saveUserDefaults", "{\"key\":\"ad_channel\",\"value\":\"\"}");
        main.getApplicationInfo().sourceDir = apk(null).getPath();
        forgetAdChannel();
        assertEquals("official", main.callString(SDK, "getAdChannel", "{}"));
    }

    /**
     * Registering twice and unregistering twice must each act once: the expected list has one
     * entry per change, not two, and the broadcast after the second unregister adds nothing.
     */
    @Test
    public void batteryChangesAreSentOnlyWhenLevelOrChargingChanges() throws Exception {
        Main main = Unity.start();
        main.call(SDK, "registerBatteryMonitor", "{}");
        main.call(SDK, "registerBatteryMonitor", "{}");

        battery(115, 200, BatteryManager.BATTERY_STATUS_CHARGING, 250);
        // The level is level / scale as a percentage, so 115 of 200 gives 57.5; getBatteryState
        // returns the same string here.
        assertEquals("57.5", main.callString(SDK, "getBatteryLevel", "{}"));
        assertEquals("57.5", main.callString(SDK, "getBatteryState", "{}"));
        battery(115, 200, BatteryManager.BATTERY_STATUS_CHARGING, 260); // only the temperature
        // The event carries the level truncated to an integer, 57 for 57.5, and FULL counts as
        // charging, so this broadcast matches the first event and sends nothing; the next two
        // change only the level and then only charging, one event each.
        battery(57, 100, BatteryManager.BATTERY_STATUS_FULL, 260);      // full on the charger
        battery(56, 100, BatteryManager.BATTERY_STATUS_CHARGING, 260);
        battery(56, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 260);

        main.call(SDK, "unRegisterBatteryMonitor", "{}");
        main.call(SDK, "unRegisterBatteryMonitor", "{}");
        battery(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 260);

        assertEquals("[{\"level\":57,\"isCharging\":1}, {\"level\":56,\"isCharging\":1}, "
                + "{\"level\":56,\"isCharging\":0}]", events("OnBatteryStateChanged").toString());
    }

    /**
     * Validated Wi-Fi is expected to give type 2, validated cellular 3, and a network without
     * validation -1; an event is sent only when the type differs from the last one sent, so the
     * second Wi-Fi update adds nothing.
     */
    @Test
    public void networkTypeChangeIsSentOnce() throws Exception {
        Main main = Unity.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network network = cm.getActiveNetwork();
        main.call(SDK, "registerNetworkMonitor", "{}");
        // Registering must add exactly one callback, and unregistering must remove it again.
        assertEquals(1, shadow.getNetworkCallbacks().size());

        network(cm, network, NetworkCapabilities.TRANSPORT_WIFI);
        network(cm, network, NetworkCapabilities.TRANSPORT_WIFI);
        // Asking while the type is still Wi-Fi adds no event, because it equals the last one sent.
        main.call(SDK, "getNetworkType", "{}");
        network(cm, network, NetworkCapabilities.TRANSPORT_CELLULAR);
        main.call(SDK, "unRegisterNetworkMonitor", "{}");
        assertTrue(shadow.getNetworkCallbacks().isEmpty());
        // without the monitor Unity still asks for the type: the network lost its validation
        shadow.setNetworkCapabilities(network, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR, false));
        // This call sends -1 although the monitor is gone, so getNetworkType itself reports a
        // changed type, not only the callback.
        main.call(SDK, "getNetworkType", "{}");

        assertEquals("[{\"type\":2}, {\"type\":3}, {\"type\":-1}]", events("OnNetworkStateChanged").toString());
    }

    @Test
    public void traceRouteReachesLoopbackAndReportsUnresolvableHost() throws Exception {
        Main main = Unity.start();
        main.call(SDK, "executeTraceRoute", "{\"host\":\"127.0.0.1\"}");
        // executeTraceRoute replies later; the supplier given to await returns null until Unity
        // has a reply for it.
        JSONObject result = Unity.await(() -> Unity.last(SDK, "executeTraceRoute"));
        assertEquals(result.toString(), 0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("127.0.0.1", data.getString("host"));
        assertEquals("127.0.0.1", data.getString("resolved_address"));
        assertEquals("1", data.getString("total_hops"));
        JSONArray hops = data.getJSONArray("hops");
        assertEquals(1, hops.length());
        assertEquals("127.0.0.1", hops.getJSONObject(0).getString("address"));
        assertFalse(hops.getJSONObject(0).getBoolean("is_timeout"));
        assertEquals(3, hops.getJSONObject(0).getJSONArray("round_trip_times").length());

        // a 64-letter label is over DNS's limit: the resolver refuses it without asking a server
        Unity.clear();
        // Replacing the NUL chars of a new 64-char array gives 64 'a's; the error msg must name
        // the host that failed.
        String host = new String(new char[64]).replace('\0', 'a') + ".invalid";
        main.call(SDK, "executeTraceRoute", "{\"host\":\"" + host + "\"}");
        result = Unity.await(() -> Unity.last(SDK, "executeTraceRoute"));
        assertEquals(1, result.getInt("code"));
        assertTrue(result.getString("msg"), result.getString("msg").contains(host));
    }

    /** Plays the device: a battery broadcast (sticky, as the system sends it). */
    @SuppressWarnings("deprecation")
    private static void battery(int level, int scale, int status, int temperature) {
        // Temperature is sent as well so a test can change it alone and show that it is not part
        // of the comparison.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        // Sent sticky so the value is also kept for receivers registered later; idling the main
        // looper delivers it before the test goes on.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** Plays the device: the network now has this transport, validated; the callbacks hear of it. */
    private static void network(ConnectivityManager cm, Network network, int transport) {
        // Validated, because only a network without NET_CAPABILITY_VALIDATED is expected to report
        // -1.
        NetworkCapabilities nc = capabilities(transport, true);
        shadowOf(cm).setNetworkCapabilities(network, nc);
        // Iterates over a copy, so a callback that unregisters itself while being called does not
        // change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onCapabilitiesChanged(network, nc);
        }
        // Runs whatever the callbacks posted to the main thread before the test reads the replies.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every capability set has the transport and INTERNET; validated decides whether VALIDATED is
     * added, which is all that separates cellular type 3 from -1 in the network test.
     */
    private static NetworkCapabilities capabilities(int transport, boolean validated) {
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(transport);
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return nc;
    }

    /**
     * Every collected reply for the function must have code 0; its data string is parsed into a
     * JSON object, kept in the order Unity.results returns them.
     */
    private static List<JSONObject> events(String funcName) throws Exception {
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject result : Unity.results(SDK, funcName)) {
            assertEquals(0, result.getInt("code"));
            data.add(new JSONObject(result.getString("data")));
        }
        return data;
    }

    /** VALVOLIAConf keeps the channel in memory for the process: forget it, as a restart would. */
    private static void forgetAdChannel() throws ReflectiveOperationException {
        // Writing the field by reflection means the next getAdChannel cannot answer from memory
        // and goes through saved value, block and default again.
        Field field = VALVOLIAConf.class.getDeclaredField("adChannel");
        field.setAccessible(true);
        field.set(VALVOLIAConf.getInstance(), "");
    }

    /**
     * A small APK-shaped file: a ZIP, and when channelJson is given an APK Signing Block (a
     * signature-like entry and walle's channel entry) between the entries and the central
     * directory, as walle writes it.
     */
    private File apk(String channelJson) throws Exception {
        // One 64-byte entry gives a ZIP whose central directory and EOCD record can be located and
        // moved.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[64]);
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        byte[] block = new byte[0];
        if (channelJson != null) {
            byte[] payload = channelJson.getBytes(StandardCharsets.UTF_8);
            byte[] signature = {1, 2, 3, 4, 5};
            // Each ID-value pair is an 8-byte length, a 4-byte ID and the value, hence 12 plus
            // each value's length; with the 20-byte payload {"channel":"huawei"} this is 12 + 5 +
            // 12 + 20 = 49.
            int pairs = 12 + signature.length + 12 + payload.length;
            // Around the pairs the block adds a leading 8-byte size, a trailing 8-byte size and
            // the 16-byte magic: 49 + 32 = 81 bytes in that example.
            ByteBuffer buffer = ByteBuffer.allocate(pairs + 32).order(ByteOrder.LITTLE_ENDIAN);
            // Both size fields count the block without the leading size itself, that is the pairs,
            // the trailing size and the magic: 49 + 24 = 73.
            buffer.putLong(pairs + 24);
            // A pair's length covers its ID and value but not the length field: 4 + 5 = 9 for the
            // signature-like pair.
            buffer.putLong(4 + signature.length).putInt(0x7109871a).put(signature);
            buffer.putLong(4 + payload.length).putInt(0x71777777).put(payload);
            buffer.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            block = buffer.array();
        }
        // the EOCD record is the last 22 bytes; its central directory offset moves past the block
        ByteBuffer eocd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The offset field sits 16 bytes into the 22-byte EOCD, so at length - 6; this holds
        // because ZipOutputStream wrote no archive comment after the record.
        int centralDir = eocd.getInt(bytes.length - 6);
        // The offset grows by the block length, which is zero without a block, so the directory is
        // still found once the block is inserted in front of it.
        eocd.putInt(bytes.length - 6, centralDir + block.length);
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Entries, then the block, then the central directory and EOCD: the block must end just
        // where the directory starts.
        apk.write(bytes, 0, centralDir);
        apk.write(block);
        apk.write(bytes, centralDir, bytes.length - centralDir);
        File file = tmp.newFile();
        Files.write(file.toPath(), apk.toByteArray());
        return file;
    }
}
