/*
 * Exposes device, app, storage, network and battery queries as methods that each take a request
 * map and return a plain value, plus a few actions (web view, traceroute, stored key/values) and
 * two push-style monitors. Answers that arrive later go out through callback() under fixed event
 * names: OnBatteryStateChanged, OnNetworkStateChanged and executeTraceRoute. The battery monitor
 * keeps the last reported level and charging flag in static fields. The network monitor keeps the
 * last reported state in lastNetState, so only changes are forwarded. Each monitor must be
 * registered before it reports, and registering twice is ignored until the matching unregister
 * call clears its flag.
 */
package com.valvolia.impl.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.hl.base.utils.HLLog;
import com.hl.base.utils.HLStringUtils;
import com.hl.data.report.DataReportManager;
import com.valvolia.core.CallbackManager;
import com.valvolia.core.VALVOLIAConf;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.HLTools;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.define.VALVOLIAConstant;
import com.valvolia.core.utils.DevicesUtils;
import com.valvolia.core.utils.StringUtils;
import com.valvolia.core.web.WebManager;
import com.valvolia.impl.common.nettrace.Traceroute;
import com.valvolia.impl.common.nettrace.TracerouteResponse;
import com.valvolia.impl.common.nettrace.TracerouteResult;
import com.snail.antifake.deviceid.AndroidDeviceIMEIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Most public methods ignore their requestData argument; those that read it use the keys named in
 * their bodies. When the application context or activity they need is null, the getters that check
 * for it return "", false or 0 instead of calling into DevicesUtils.
 */
public class CommonSDK extends SDKBase {

    /**
     * Key under which getDeviceUA caches the WebView user agent in the user-defaults store, so it
     * is built only when no non-empty value is stored.
     */
    private static final  String USER_AGENT_KEY = "hl_user_agent";

    /**
     * Static, so the last reported battery values are shared by every CommonSDK instance, while
     * the registration flag below belongs to one instance.
     */
    private static int curBattery = 0;
    private static boolean isCharging = false;
    private static IntentFilter filter;

    /**
     * Network state codes sent as the "type" field of OnNetworkStateChanged; getNetWorkState only
     * ever yields Unavailable, Wifi or Mobile.
     */
    private static final int Unavailable = -1;
    private static final int Unknown = 0;
    private static final int Ethernet = 1;
    private static final int Wifi = 2;
    private static final int Mobile = 3;
    private static final int Mobile2G = 4;
    private static final int Mobile3G = 5;
    private static final int Mobile4G = 6;
    private static final int Mobile5G = 7;

    private boolean isBatteryMonitorRegistered = false;
    private boolean isNetMonitorRegistered = false;

    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Last state sent by callbackNetWork, used to suppress repeats.
     */
    private int lastNetState = -1;

    /**
     * Fires for ACTION_BATTERY_CHANGED once registerBatteryMonitor has registered it, and reports
     * only when the whole-number level or the charging flag differs from what was last sent.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level scaled to a percentage; for example level 57 of scale 200 gives 28.5.
            float percent = (float) (level * 100) / scale;
            // Rounds to hundredths and then integer division drops the fraction, so 28.5 becomes
            // 2850 / 100 = 28.
            int batteryCount = Math.round(percent * 100) / 100;
            int state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so unplugging at 100% flips the flag and triggers
            // a report.
            boolean status = state == BatteryManager.BATTERY_STATUS_CHARGING
                    || state == BatteryManager.BATTERY_STATUS_FULL;
            HLLog.i("CommonSDK", "curBattery:" + curBattery + " batteryCount:" + batteryCount + " isCharging:" + status);
            // The stored values are updated before the map is built, so the payload carries the
            // new level and flag.
            if (batteryCount != curBattery || isCharging != status) {

                isCharging = status;
                curBattery = batteryCount;
                Map<String, Object> dicData = new HashMap<>();
                dicData.put("level", curBattery);
                dicData.put("isCharging", isCharging ? 1 : 0);
                // Payload is JSON such as {"level":28,"isCharging":1}; the flag is sent as 1 or 0,
                // not as a boolean.
                callback("OnBatteryStateChanged", 0, "", StringUtils.mapToJsonStr(dicData));
            }
        }
    };

    @Override
    public void onCreate(Application application, String flag) {
        super.onCreate(application, flag);
    }

    /**
     * Runs the base init first, then starts DataReportManager and routes its outgoing data through
     * CallbackManager under the module name "CommonSDK" with code 0.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        DataReportManager.getInstance().init();
        DataReportManager.getInstance().setListener(new DataReportManager.SendDataListener() {
            @Override
            public void sendDataToUnity(String method, String data) {
                CallbackManager.getInstance().callback("CommonSDK", method, 0, "", data);
            }
        });
    }

    public void getDevicesInfo(Map<String, String> requestData) {

    }

    public int getSdkVersion(Map<String, String> requestData) {
        return DevicesUtils.getSdkVersion();
    }

    public String getManufacturer(Map<String, String> requestData) {
        return DevicesUtils.getManufacturer();
    }

    public String getModel(Map<String, String> requestData) {
        return DevicesUtils.getModel();
    }

    public String getLanguage(Map<String, String> requestData) {
        return DevicesUtils.getLanguage();
    }

    public String getCountry(Map<String, String> requestData) {
        return DevicesUtils.getCountry();
    }

    public String getGooglePayCountry(Map<String, String> requestData) { return DevicesUtils.getGooglePayCountryCode();}

    /**
     * Same guard pattern as the getters below: without an application context the value falls back
     * to an empty string.
     */
    public String getAndroidId(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getAndroidID(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public String getSerial(Map<String, String> requestData) {
        return DevicesUtils.getSerial();
    }

    public String getUUID(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getDeviceID(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public String getNetworkState(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getNetworkState(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public String getOperatorName(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getOperatorName(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public String getBundleID(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getPackageName(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    /**
     * Version name and code are read through the current activity rather than the application
     * context, so both fall back while no activity is set.
     */
    public String getVersionName(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getActivity() != null) {
            return DevicesUtils.getVersionName(VALVOLIAProxy.getInstance().getActivity());
        } else {
            return "";
        }
    }

    public int getVersionCode(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getActivity() != null) {
            return DevicesUtils.getVersionCode(VALVOLIAProxy.getInstance().getActivity());
        } else {
            return 0;
        }
    }

    public boolean isNetworkConnected(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.isNetWorkAvailable(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return false;
        }
    }

    public String getMacAddress(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DevicesUtils.getMacAddress(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public boolean isRunOnEmulator(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return AndroidDeviceIMEIUtil.isRunOnEmulator(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return false;
        }
    }

    /**
     * Does nothing for a null or empty map; otherwise stores the "value" entry under the "key"
     * entry.
     */
    public void saveUserDefaults(Map<String, String> requestData) {
        if (requestData != null && !requestData.isEmpty()) {
            HLTools.getInstance().saveUserDefaults(requestData.get("key"), requestData.get("value"));
        }
    }

    /**
     * Only the exact string "true" enables a flag, and portrait wins when both flags are set; with
     * neither flag the default load is used. Any exception is logged and swallowed.
     */
    public void openWebview(Map<String, String> requestData) {
        try {
            if (requestData != null && !requestData.isEmpty()) {
                boolean isPortrait = false;
                if (requestData.containsKey("isPortrait") && requestData.get("isPortrait") != null) {
                    isPortrait = requestData.get("isPortrait").equals("true");
                }
                boolean isLandscape = false;
                if (requestData.containsKey("isLandscape") && requestData.get("isLandscape") != null) {
                    isLandscape = requestData.get("isLandscape").equals("true");
                }

                // Extra info from the "data" entry is set before any load call, so the page opened
                // next sees it.
                WebManager.getInstance().setExtInfo(requestData.get("data"));
                if (isPortrait) {
                    WebManager.getInstance().loadPortrait(requestData.get("url"), requestData.get("title"));
                } else if (isLandscape) {
                    WebManager.getInstance().loadLandscape(requestData.get("url"), requestData.get("title"));
                } else {
                    WebManager.getInstance().load(requestData.get("url"), requestData.get("title"));
                }
            }
        } catch (Exception e) {
            HLLog.e(CommonSDK.class, "openWebview() error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns "" when the map is empty or has no non-empty "key"; otherwise passes the
     * "defaultValue" entry, possibly null, to the store lookup.
     */
    public String getUserDefaults(Map<String, String> requestData) {
        if (requestData != null && !requestData.isEmpty() && !TextUtils.isEmpty(requestData.get("key"))) {
            return HLTools.getInstance().getUserDefaults(requestData.get("key"), requestData.get("defaultValue"));
        }
        return "";
    }

    /**
     * Passing a null receiver only reads the sticky battery intent without registering anything;
     * this variant goes through the activity, while getBatteryState uses the application context.
     */
    public String getBatteryLevel(Map<String, String> requestData) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = VALVOLIAProxy.getInstance().getActivity().registerReceiver(null, iFilter);
        if (batteryStatus == null) {
            return "-1";
        } else { // 获取当前电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // 电量的总刻度
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Unlike the monitor, this keeps the fraction and returns a float string: level 57 of
            // scale 100 gives "57.0".
            float battery = ((float) level / scale) * 100;
            return String.valueOf(battery);
        }
    }

    public int getCPUNum(Map<String, String> requestData) {
        return Runtime.getRuntime().availableProcessors();
    }

    public String getCPUName(Map<String, String> requestData) {
        return Build.HARDWARE;
    }

    /**
     * totalMem and availMem are byte counts returned as decimal strings.
     */
    public String getPhysicalMemory(Map<String, String> requestData) {
        ActivityManager activityManager = (ActivityManager) VALVOLIAProxy.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.totalMem);
    }

    public String getAvailableMemory(Map<String, String> requestData) {
        ActivityManager activityManager = (ActivityManager) VALVOLIAProxy.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return String.valueOf(memoryInfo.availMem);
    }

    /**
     * Free bytes on the primary external storage, computed as free blocks times block size; ""
     * when that storage is not mounted.
     */
    public String getAvailableDiskSize(Map<String, String> requestData) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            // For example, 250000 free blocks of 4096 bytes gives "1024000000".
            return String.valueOf(availCount * blockSize);
        } else {
            return "";
        }
    }

    /**
     * Total bytes of the primary external storage, block size times block count; "" when not
     * mounted.
     */
    public String getDiskSize(Map<String, String> requestData) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long blockCount = sf.getBlockCountLong();
            return String.valueOf(blockSize * blockCount);
        } else {
            return "";
        }
    }

    /**
     * Combines the SDK version from DevicesUtils with an "android_" prefix.
     */
    public String getDeviceOS(Map<String, String> requestData) {
        return "android_" + DevicesUtils.getSdkVersion();
    }

    /**
     * Joins manufacturer and model with an underscore.
     */
    public String getDeviceBrand(Map<String, String> requestData) {
        return DevicesUtils.getManufacturer() + "_" + DevicesUtils.getModel();
    }

    /**
     * Reads the cached user agent first; only when it is empty is it built from a WebView via the
     * current activity and saved.
     */
    public String getDeviceUA(Map<String, String> requestData) {

        String ua = HLTools.getInstance().getUserDefaults(USER_AGENT_KEY, "");
        if (TextUtils.isEmpty(ua)) {
            ua = DevicesUtils.getUserAgentForWebView(VALVOLIAProxy.getInstance().getActivity());
            HLTools.getInstance().saveUserDefaults(USER_AGENT_KEY, ua);
        }
        return ua;
    }

    /**
     * firstInstallTime is in milliseconds since the epoch; dividing by 1000 returns whole seconds,
     * e.g. 1500000000123 becomes "1500000000". A missing package is logged and yields "".
     */
    public String getInstallTime(Map<String, String> requestData) {
        try {
            PackageInfo packageInfo = VALVOLIAProxy.getInstance().getActivity().getPackageManager().getPackageInfo(VALVOLIAProxy.getInstance().getApplicationContext().getPackageName(), 0);
            return String.valueOf(packageInfo.firstInstallTime / 1000);
        } catch (PackageManager.NameNotFoundException e) {
            HLLog.e(CommonSDK.class, "getInstallTime() error:" + e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Returns the SSID only while Wi-Fi is enabled; a disabled radio or any exception (for example
     * a null service) gives "".
     */
    public String getWifiSsid(Map<String, String> requestData) {
        try {
            WifiManager wifiManager = (WifiManager) VALVOLIAProxy.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getSSID();
            }
        } catch (Exception e) {
            HLLog.w("CommonSDK", "getWifiSsid:" + e.getMessage());
        }
        return "";
    }

    public String getWifiMac(Map<String, String> requestData) {
        try {
            WifiManager wifiManager = (WifiManager) VALVOLIAProxy.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            HLLog.w("CommonSDK", "getWifiMac:" + e.getMessage());
        }
        return "";
    }

    /**
     * Needs a non-empty "host" entry, otherwise nothing starts and no callback is sent. The result
     * arrives asynchronously through callback() under "executeTraceRoute".
     */
    public void executeTraceRoute(Map<String, String> requestData) {
        if (requestData != null && !requestData.isEmpty() && !TextUtils.isEmpty(requestData.get("host"))) {
            final String host = requestData.get("host");
            // Per-hop results are ignored; only completion or failure is reported.
            Traceroute.getInstance().start(host, new Traceroute.TRCallback() {
                @Override
                public void onHopResult(TracerouteResult result) {
                }

                @Override
                public void onCompleted(TracerouteResponse response) {
                    // On success the response data is serialized to JSON as the payload; on error
                    // the response message goes in the message slot with an empty payload.
                    String msg = HLStringUtils.objectToJsonString(response.data);
                    callback("executeTraceRoute", VALVOLIAConstant.SUCCESS, "success", msg);
                }

                @Override
                public void onError(TracerouteResponse response) {
                    callback("executeTraceRoute", VALVOLIAConstant.ERROR, response.msg, "");
                }
            });
        }
    }

    /**
     * Re-registration is skipped while the flag is set, so the receiver is never added twice.
     */
    public void registerBatteryMonitor(Map<String, String> requestData) {
        if (isBatteryMonitorRegistered) {
            return;
        }
        // Resetting the level to 0 makes the first broadcast after registering report unless the
        // level is 0 and the charging flag is unchanged; isCharging itself is not reset.
        curBattery = 0;
        HLLog.i("CommonSDK", "registerBatteryMonitor");
        filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering for this sticky action delivers the current battery intent right away, so
        // onReceive runs soon after registration.
        VALVOLIAProxy.getInstance().getApplicationContext().registerReceiver(batteryReceiver, filter);
        isBatteryMonitorRegistered = true;
    }

    /**
     * Unregisters only when the flag says this instance registered the receiver.
     */
    public void unRegisterBatteryMonitor(Map<String, String> requestData) {
        if (isBatteryMonitorRegistered) {
            HLLog.i("CommonSDK", "unRegisterBatteryMonitor");
            VALVOLIAProxy.getInstance().getApplicationContext().unregisterReceiver(batteryReceiver);
            isBatteryMonitorRegistered = false;
        }
    }

    /**
     * Same computation as getBatteryLevel, but through the application context so it does not need
     * an activity.
     */
    public String getBatteryState(Map<String, String> requestData) {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = VALVOLIAProxy.getInstance().getApplicationContext().registerReceiver(null, iFilter);
        if (batteryStatus == null) {
            return "-1";
        } else { // 获取当前电量
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // 电量的总刻度
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float battery = ((float) level / scale) * 100;
            return String.valueOf(battery);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void registerNetworkMonitor(Map<String, String> requestData) {
        if (isNetMonitorRegistered) {
            return;
        }
        HLLog.i("CommonSDK", "registerNetworkMonitor");
        // Reset to -1, the same value as Unavailable, so the first report after registering is
        // sent only once the state is Wifi or Mobile.
        lastNetState = -1;
        // The callback object must exist before registerNetworkCallback below is given it.
        initializeNetworkCallback();
        mConnectivityManager = (ConnectivityManager) VALVOLIAProxy.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        NetworkRequest networkRequest = builder.build();
        // Uses a request built with no added capabilities or transports; every callback event
        // recomputes the whole state rather than using the network it receives.
        mConnectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);
        isNetMonitorRegistered = true;
    }

    /**
     * Both fields are cleared so the next registerNetworkMonitor builds a fresh callback and
     * manager reference.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void unRegisterNetworkMonitor(Map<String, String> requestData) {
        if (isNetMonitorRegistered) {
            HLLog.i("CommonSDK", "unRegisterNetworkMonitor");
            if (mConnectivityManager != null && mNetworkCallback != null) {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            }
            mConnectivityManager = null;
            mNetworkCallback = null;
            isNetMonitorRegistered = false;
        }
    }

    /**
     * Each of the three events calls getNetworkState, which reads the active network and forwards
     * it through callbackNetWork, where repeats are dropped.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initializeNetworkCallback() {
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                getNetworkState();
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                getNetworkState();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                getNetworkState();
            }
        };
    }

    /**
     * Returns nothing directly; the result arrives as OnNetworkStateChanged, and only if it
     * differs from the last state sent.
     */
    public void  getNetworkType(Map<String, String> requestData) {
        getNetworkState();
    }

    /**
     * Public so the network callback and getNetworkType share one path: no manager or no active
     * network reports Unavailable, otherwise the active network's capabilities are classified.
     */
    @SuppressLint("MissingPermission")
    public void getNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) VALVOLIAProxy.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            callbackNetWork(Unavailable);
            return;
        }
        // Looks at the system's active (default) network, not at whichever network raised the
        // callback event.
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
           callbackNetWork(Unavailable);
            return;
        }
        NetworkCapabilities nwc = connectivityManager.getNetworkCapabilities(network);
        int netWorkState = getNetWorkState(nwc, VALVOLIAProxy.getInstance().getApplicationContext());
        callbackNetWork(netWorkState);

    }


    /**
     * Synchronized because network callbacks and direct getNetworkType calls can run on different
     * threads; the check and the update of lastNetState happen under one lock.
     */
    private synchronized void callbackNetWork(int state) {
        // Dropping repeats means a burst of capability changes on the same network sends at most
        // one event.
        if (state == lastNetState) return;
        lastNetState = state;
        Map<String, Object> dict = new HashMap<>();
        dict.put("type", state);

        //发送参数
        callback("OnNetworkStateChanged", 0, "", StringUtils.mapToJsonStr(dict));
    }


    /**
     * Classifies capabilities into Unavailable, Wifi or Mobile.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static int getNetWorkState(NetworkCapabilities nwc, Context context) {

        if (nwc == null) {
            return Unavailable; // 无网络连接
        }
        if (!nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return Unavailable; // 不具备互联网连接能力
        }
        // A network that reports internet capability but has not passed validation still counts as
        // Unavailable.
        if (!nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return Unavailable; // 没有有效的互联网连接
        }
        // Any validated transport other than Wi-Fi, such as cellular or Ethernet, is reported as
        // Mobile.
        if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return Wifi;
        } else {
            return Mobile;
        }
    }

    /**
     * Hands the whole request map to DataReportManager.
     */
    public void checkClearData(Map<String, String> requestData) {
        DataReportManager.getInstance().checkClearData(requestData);
    }

    /**
     * Static, unlike most getters here; returns "" without an application context.
     */
    public static String getOaid(Map<String, String> requestData) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() != null) {
            return DeviceIdentifier.getOAID(VALVOLIAProxy.getInstance().getApplicationContext());
        } else {
            return "";
        }
    }

    public static String getAdChannel(Map<String, String> requestData) {
        return VALVOLIAConf.getInstance().getAdChannel();
    }

}
