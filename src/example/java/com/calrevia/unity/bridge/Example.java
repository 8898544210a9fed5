/*
 * Drives Main the way a host game would: it boots the activity, initialises it once, then feeds
 * each script line to a switch that calls Main, moves the lifecycle or changes the simulated
 * device. After every step settle drains the main looper and report prints new logs, vibrations,
 * toasts and started activities. Activities the app starts inside its own package are built and
 * kept in activities, which also serve as the windows that screen, click and js search. The static
 * wechatRequest links report and WechatProvider, which record requests, to wechatAnswer, which
 * replies to the latest one.
 */
package com.calrevia.unity.bridge;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.hl.data.report.DataReportManager;
import com.hl.data.report.ReportDataModel;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part under Robolectric with the real manifest, MainApplication and
 * Main. It calls Main.VALVOLIAInit, then runs the script named by -Dscript, one step a line (the
 * steps are listed in the README), and prints what the app did. Bitmaps are real images (native
 * graphics), so a shared image's thumbnail has a phone's size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    /**
     * Passed to VALVOLIAInit as the object name, and echoed in the printed init line.
     */
    private static final String GAME_OBJECT = "SDKCallback";
    /**
     * Package name used both to install the simulated WeChat and to recognise intents and answers
     * that belong to it.
     */
    private static final String WECHAT = "com.tencent.mm";

    /**
     * Robolectric's application for this test, shared by the permission, package, connectivity,
     * vibrator and broadcast helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The last request the app sent WeChat (the extras of a WeChat activity it started, or a provider call). */
    private static Bundle wechatRequest;
    /**
     * Last vibrator state seen by report, so a vibration is printed once when it starts and not on
     * every later report.
     */
    private boolean vibrating;

    /**
     * Index 0 is always Main; report only ever removes entries above it, and roots walks the list
     * from the end so the newest activity comes first.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * How many toasts have been printed so far, compared against ShadowToast's running total.
     */
    private int toasts;
    /**
     * Index into ShadowLog's list of the next log item not yet examined, so each item is checked
     * only once across reports.
     */
    private int logs;

    @Test
    public void run() throws Exception {
        // Without -Dscript the default is empty and the run stops at once.
        String script = System.getProperty("script", "");
        if (script.isEmpty()) {
            throw new IllegalArgumentException("name a script: -Dscript=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        // The local game server is started only when the script text mentions PaymentHub anywhere,
        // comments included; otherwise a fixed loopback address goes into the init JSON.
        String apiHost = lines.toString().contains("PaymentHub") ? GameServer.start() : "127.0.0.1:1";
        String initJson = "{\"env\":\"example\",\"gameCode\":\"demo\",\"packageCode\":\"demo\","
                + "\"apiHost\":\"" + apiHost + "\",\"region\":\"cn\"}";

        // Runs before the activity is built so Main already holds the normal permissions when it
        // is created.
        grantNormalPermissions();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        activities.add(main);
        System.out.println("> VALVOLIAInit " + GAME_OBJECT + " " + initJson);
        main.VALVOLIAInit(GAME_OBJECT, initJson);
        // Lets work that VALVOLIAInit posted to the main looper run, and reports it, before the
        // first script step.
        settle();

        for (String raw : lines) {
            String line = raw.trim();
            // Blank lines and lines starting with # are skipped before any splitting.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The placeholder is replaced by the stored report ids already escaped for a JSON
            // string, so it may sit inside quotes in the step's JSON.
            if (line.contains("$REPORT_IDS")) {
                line = line.replace("$REPORT_IDS", reportIds());
            }
            System.out.println("> " + line);
            // At most four pieces, so a JSON argument with spaces stays whole in part[3]; steps
            // with fewer words get {} as their JSON.
            String[] part = line.split("\\s+", 4);
            String json = part.length > 3 ? part[3] : "{}";
            // Needed for tool and js, whose argument begins at the third word: for tool md5 ["a
            // b"], part would split the array after ["a, while rest[2] keeps ["a b"].
            String[] rest = line.split("\\s+", 3); // the step's name, its first word, the rest
            switch (part[0]) {
                case "call":
                    // The call* steps are NAME WORD WORD JSON: part[1] and part[2] go to Main
                    // unchanged and part[3], or {}, is the JSON.
                    main.call(part[1], part[2], json);
                    break;
                case "callGroup":
                    main.callGroup(part[1], part[2], json);
                    break;
                case "callBool":
                    System.out.println("= " + main.callBool(part[1], part[2], json));
                    break;
                case "callString":
                    System.out.println("= " + main.callString(part[1], part[2], json));
                    break;
                case "callInt":
                    System.out.println("= " + main.callInt(part[1], part[2], json));
                    break;
                case "tool":
                    tool(main, part[1], rest.length > 2 ? rest[2] : "");
                    break;
                case "pause":
                    controller.pause();
                    break;
                case "resume":
                    controller.resume();
                    break;
                case "stop":
                    controller.stop();
                    break;
                case "restart":
                    controller.restart();
                    break;
                case "install":
                    install(part[1]);
                    break;
                case "battery":
                    // the system's sticky battery broadcast; STATUS is BatteryManager's number or a word
                    String status = part[3].replace("discharging", "3").replace("charging", "2").replace("full", "5");
                    // A sticky broadcast stays stored, so a receiver registered later still gets
                    // the last battery state.
                    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                            .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(part[1]))
                            .putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(part[2]))
                            .putExtra(BatteryManager.EXTRA_STATUS, Integer.parseInt(status)));
                    break;
                case "network":
                    network(part[1]);
                    break;
                case "wechat":
                    // The code word is optional; without it a login answer carries a null code.
                    wechatAnswer(Integer.parseInt(part[1]), part.length > 2 ? part[2] : null);
                    break;
                case "js":
                    js(part[1], rest.length > 2 ? rest[2] : "");
                    break;
                case "back":
                    // Goes straight to Main, not to the newest activity.
                    main.onBackPressed();
                    break;
                case "screen":
                    screen();
                    break;
                case "wait":
                    waitFor(Long.parseLong(part[1]));
                    break;
                case "click":
                    // Everything after the first space is the target, so a text containing spaces
                    // can be clicked.
                    click(line.substring(line.indexOf(' ') + 1).trim());
                    break;
                default:
                    System.out.println("! unknown step: " + part[0]);
            }
            // Each step ends by running what is due on the main looper and printing what changed.
            settle();
        }
    }

    /** Main's own tool methods; the arguments are a JSON array of strings. */
    private static void tool(Main main, String name, String args) throws Exception {
        // An empty argument is read as [], so a tool given no argument fails only when it reads
        // its first string.
        JSONArray a = new JSONArray(args.isEmpty() ? "[]" : args);
        switch (name) {
            case "md5":
                System.out.println("= " + main.md5(a.getString(0)));
                break;
            case "base64Encode":
                System.out.println("= " + main.base64Encode(a.getString(0).getBytes(StandardCharsets.UTF_8)));
                break;
            case "base64Decode":
                byte[] bytes = main.base64Decode(a.getString(0));
                // A null from base64Decode is printed as null instead of being turned into a
                // string.
                System.out.println("= " + (bytes == null ? null : new String(bytes, StandardCharsets.UTF_8)));
                break;
            case "readAssets":
                System.out.println("= " + main.readAssets(a.getString(0)));
                break;
            case "readFile":
                System.out.println("= " + main.readFile(a.getString(0)));
                break;
            case "saveFile":
                main.saveFile(a.getString(0), a.getString(1));
                break;
            case "saveUserDefaults":
                main.saveUserDefaults(a.getString(0), a.getString(1));
                break;
            case "getUserDefaults":
                System.out.println("= " + main.getUserDefaults(a.getString(0), a.getString(1)));
                break;
            default:
                System.out.println("! unknown tool: " + name);
        }
    }

    /**
     * Grants the manifest's permissions of normal protection, as a phone does at install; the
     * protection is the platform's own (framework-res.apk, the one the build compiles against).
     */
    private void grantNormalPermissions() throws Exception {
        PackageManager pm = app.getPackageManager();
        // The permission names the app's merged manifest requests.
        List<String> requested = Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Reads the platform's permission definitions from a fixed path, so the run needs that APK
        // there.
        PackageInfo platform = pm.getPackageArchiveInfo("/usr/share/android-framework-res/framework-res.apk", PackageManager.GET_PERMISSIONS);
        for (PermissionInfo permission : platform.permissions) {
            // Only permissions that are both requested and of normal protection are granted;
            // dangerous and signature ones stay ungranted, as they would after an install.
            if (requested.contains(permission.name) && permission.getProtection() == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(permission.name);
            }
        }
    }

    /** Plays an app being on the device; WeChat as a phone has it: its OpenSDK level and its providers. */
    private void install(String name) {
        // Other packages get only a name, enough for a package-installed check to find them.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        if (name.equals(WECHAT)) {
            info.applicationInfo.metaData = new Bundle();
            // a WeChat new enough for every request this OpenSDK knows
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SUPPORTED_CHANNEL_START_LIVE);
            // Registered at two authorities, apparently those the OpenSDK queries; each gets an
            // instance of the same class, which is why they share the static wechatRequest.
            Robolectric.setupContentProvider(WechatProvider.class, "com.tencent.mm.sdk.plugin.provider");
            Robolectric.setupContentProvider(WechatProvider.class, "com.tencent.mm.sdk.comm.provider");
        }
        // Installing goes last so the metadata set above is part of the package when queries see
        // it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * WeChat's providers as the OpenSDK reads them: the settings (key, type 3 = text, value) answer
     * the pay entry activity; the requests sent this way (e.g. launchWXMiniprogram) are taken.
     */
    public static class WechatProvider extends ContentProvider {
        /**
         * The URI's last segment tells the query apart: sharedpref is a settings read,
         * genTokenForOpenSdk is skipped, and any other segment counts as a request sent to WeChat.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String path = uri.getLastPathSegment();
            if (path.equals("sharedpref")) {
                MatrixCursor rows = new MatrixCursor(new String[] {"_id", "key", "type", "value"});
                // Only the pay entry key gets a row; every other key gets an empty cursor, as if
                // the setting were unset.
                if (args != null && "_wxapp_pay_entry_classname_".equals(args[0])) {
                    rows.addRow(new Object[] {1, args[0], 3, "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"});
                }
                return rows;
            }
            if (!path.equals("genTokenForOpenSdk")) {
                System.out.println("WeChat got " + path + " " + Arrays.toString(args));
                wechatRequest = new Bundle();
                // Only a mini program launch keeps its own command type; any other request path is
                // stored as unknown, and wechatAnswer then prints that it has no answer for it.
                wechatRequest.putInt("_wxapi_command_type", path.equals("launchWXMiniprogram")
                        ? ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM : ConstantsAPI.COMMAND_UNKNOWN);
            }
            // Null is returned for every path except sharedpref.
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's active network becomes wifi, mobile, none or unvalidated (Wi-Fi behind a sign-in page). */
    private void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken before the change so onLost can name the network that went away.
        Network before = cm.getActiveNetwork();
        // wifi, unvalidated and any unknown word all become a Wi-Fi network; only mobile makes a
        // cellular one.
        int type = kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(cm).setActiveNetworkInfo(kind.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        Network now = cm.getActiveNetwork();
        // Built even for none, but it is filled in and attached only when a network is active.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (now != null) {
            shadowOf(caps).addTransportType(type == ConnectivityManager.TYPE_MOBILE
                    ? NetworkCapabilities.TRANSPORT_CELLULAR : NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // Every active network has internet; only unvalidated leaves out VALIDATED, as a
            // network behind a sign-in page does.
            if (!kind.equals("unvalidated")) {
                shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            shadowOf(cm).setNetworkCapabilities(now, caps);
        }
        // Iterates over a copy so a callback that unregisters itself during the call does not
        // change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (now != null) {
                callback.onCapabilitiesChanged(now, caps);
            } else if (before != null) {
                callback.onLost(before);
            }
        }
    }

    /**
     * WeChat answers the last request it was sent with that request's response type, through the
     * OpenSDK's own channel (as WeChat sends it): to WXPayEntryActivity for a payment, else WXEntryActivity.
     */
    private void wechatAnswer(int errCode, String code) {
        // wechatRequest is set by report when the app starts a WeChat activity, or by
        // WechatProvider for a provider request.
        if (wechatRequest == null) {
            System.out.println("! WeChat was sent no request");
            return;
        }
        // The request is not cleared, so a second wechat step answers the same request again.
        Bundle request = wechatRequest;
        // Left null for every type but payment, which sends the reply to the app's
        // wxapi.WXPayEntryActivity.
        String entry = null; // the channel's default: WXEntryActivity
        BaseResp resp;
        switch (request.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = code;
                // The login state is read back from the request's extras, so the reply carries the
                // state the app sent.
                auth.state = new SendAuth.Req(request).state;
                resp = auth;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                resp = new WXLaunchMiniProgram.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq payReq = new PayReq();
                // Rebuilt from the request's extras only so the reply carries the same prepayId.
                payReq.fromBundle(request);
                PayResp pay = new PayResp();
                pay.prepayId = payReq.prepayId;
                resp = pay;
                entry = app.getPackageName() + ".wxapi.WXPayEntryActivity";
                break;
            // A type with no case here, including the unknown type WechatProvider stores, gets no
            // reply.
            default:
                System.out.println("! no answer played for request type " + request.getInt("_wxapi_command_type"));
                return;
        }
        resp.errCode = errCode;
        // The request's transaction is echoed so the app can pair the reply with its request.
        resp.transaction = request.getString("_wxapi_basereq_transaction");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry;
        args.content = "weixin://sendresp";
        args.launchMode = 0; // started directly: Robolectric's PendingIntent would merge in an earlier answer's extras
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Adds the token key the OpenSDK channel puts into messages.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The wrapper claims WeChat's package name, so the sent message names WeChat as its
        // sender.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT; // the channel signs the message as sent by this package
            }
        }, args);
    }

    /** The shown page's script calls HLBridge.METHOD(ARG) (no ARG: no argument); a returned value is printed. */
    private void js(String name, String arg) throws Exception {
        WebView page = null;
        // roots lists the newest window first, so the first WebView found in any window is kept.
        for (View root : roots()) {
            page = page != null ? page : webView(root);
        }
        // Robolectric's shadow keeps the objects added with addJavascriptInterface under their
        // names.
        Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface("HLBridge");
        if (bridge == null) {
            System.out.println("! no page with HLBridge shown");
            return;
        }
        // Only methods declared on the bridge's own class are searched, not inherited ones.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            // A method matches by name, by the JavascriptInterface annotation and by parameter
            // count: none when the step gives no argument, one when it does.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                    && method.getParameterCount() == (arg.isEmpty() ? 0 : 1)) {
                // Lets a method of a non-public bridge class be invoked from here.
                method.setAccessible(true);
                Object result = arg.isEmpty() ? method.invoke(bridge) : method.invoke(bridge, arg);
                // Only methods that return a value print a result; a null result prints as null.
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        System.out.println("! HLBridge has no " + name + (arg.isEmpty() ? "()" : "(arg)"));
    }

    private static WebView webView(View view) {
        // Searches depth first and checks the children before the view itself, returning the first
        // WebView found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The ids of the stored event reports (those Unity was sent), as a JSON list inside a JSON string. */
    private static String reportIds() {
        JSONArray ids = new JSONArray();
        for (ReportDataModel report : DataReportManager.getInstance().listAll()) {
            ids.put(report.getId());
        }
        // quote makes the list a JSON string literal; removing its outer quotes leaves text with
        // inner quotes escaped, so the list can be pasted between quotes in a script's JSON.
        String quoted = JSONObject.quote(ids.toString());
        return quoted.substring(1, quoted.length() - 1);
    }

    /** Lets ms pass on Robolectric's clock, with up to 3 s of real time for background work. */
    private void waitFor(long ms) throws InterruptedException {
        long step = 50;
        // The Robolectric clock moves in 50 ms steps, at least one, so it advances steps times 50
        // ms: 120 ms gives 2 steps and 100 ms, and 20 ms still gives one 50 ms step.
        long steps = Math.max(1, ms / step);
        // Real sleep is capped at 3 s in total and shared across the steps: 10000 ms gives 200
        // steps of 15 ms, while the clock moves the full 10000 ms.
        long realPerStep = Math.min(ms, 3000) / steps;
        for (long i = 0; i < steps; i++) {
            Thread.sleep(realPerStep);
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            // Reporting after each step prints events in the order they happened during the wait.
            report();
        }
    }

    /** Runs what is due on the main looper and reports started activities and toasts. */
    private void settle() {
        // idle runs only tasks that are due now; delayed ones wait until waitFor moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    private void report() {
        // -Dlog=TAG,TAG prints what those log tags wrote (e.g. the ad stand-in's events)
        List<String> tags = Arrays.asList(System.getProperty("log", "").split(","));
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        // logs keeps its place between calls, so each log item is checked once.
        for (; logs < items.size(); logs++) {
            if (tags.contains(items.get(logs).tag)) {
                System.out.println("log " + items.get(logs).tag + " " + items.get(logs).msg);
            }
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Only a change from the last seen state counts, and only the start of a vibration prints,
        // with its length in ms.
        if (shadowOf(vibrator).isVibrating() != vibrating) {
            vibrating = !vibrating;
            if (vibrating) {
                System.out.println("vibrate " + shadowOf(vibrator).getMilliseconds());
            }
        }
        // Each new toast prints the latest toast's text, so several toasts shown in one step all
        // print the last one's text.
        while (ShadowToast.shownToastCount() > toasts) {
            toasts++;
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        // Drains the started-activity queue, so each started intent is printed once.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("started " + describe(intent));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(WECHAT)) {
                // The extras of an intent opening a WeChat activity become the request that the
                // next wechat step answers.
                wechatRequest = intent.getExtras();
            }
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
                    // An activity-alias names its real class in targetActivity, so the class is
                    // loaded from that name.
                    String name = info.targetActivity != null ? info.targetActivity : component.getClassName();
                    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                    // The started activity is built through its whole startup with the intent that
                    // started it, and kept so later steps see its window.
                    activities.add(Robolectric.buildActivity(cls, intent).setup().get());
                } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                    System.out.println("! no activity class " + component.getClassName());
                }
            }
        }
        // Walks from the end so removing one entry does not move the entries still to check; it
        // stops before index 0, so Main is never removed.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).isFinishing()) {
                System.out.println("finished " + activities.remove(i).getClass().getName());
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        // An intent with no component, such as an implicit share, is named by its action.
        text.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Extras print in the bundle's key order, each as key=value.
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /** The shown windows, the newest first: a dialog, then the activities. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Only the latest dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            roots.add(activities.get(i).getWindow().getDecorView());
        }
        return roots;
    }

    /** Prints the texts shown, in the order a reader meets them. */
    private void screen() {
        StringBuilder shown = new StringBuilder("screen");
        for (View root : roots()) {
            texts(root, shown);
        }
        System.out.println(shown);
    }

    /**
     * Pre-order, depth first: a parent's text comes before its children's, and a hidden view hides
     * its whole subtree.
     */
    private static void texts(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons also match; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Taps the shown view that shows this text or has this resource id name. */
    private void click(String target) {
        for (View root : roots()) {
            View view = find(root, target);
            if (view != null) {
                // A disabled match is reported and the search stops there; other windows are not
                // tried.
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("! " + target + " is not enabled");
                }
                return;
            }
        }
        System.out.println("! nothing shown with text or id " + target);
    }

    /** The view, or its nearest parent, that reacts to a tap on a match; null if none does. */
    private static View find(View view, String target) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return null;
        }
        if (matches(view, target)) {
            View tapped = view;
            // Climbs from the match to the nearest view with a click listener, since a text is
            // often inside the clickable row.
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
            // If nothing above the match reacts, the search goes on into the match's own children.
            if (tapped.hasOnClickListeners()) {
                return tapped;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean matches(View view, String target) {
        if (view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return true;
        }
        int id = view.getId();
        // An app resource id has a nonzero top byte; ids made at runtime, such as those from
        // View.generateViewId, have zero there and no entry name.
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return false; // an id made in code has no name
        }
        try {
            return target.equals(view.getResources().getResourceEntryName(id));
        } catch (android.content.res.Resources.NotFoundException e) {
            return false;
        }
    }
}
