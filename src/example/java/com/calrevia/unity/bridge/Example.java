package com.calrevia.unity.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hl.data.report.DataReportManager;
import com.hl.data.report.ReportDataModel;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
 * Main. It calls Main.VALVOLIAInit, then runs the script named by -Dscript, one step a line:
 * call|callBool|callString|callInt|callGroup MODULE FUNC JSON, pause, resume, stop, restart, back,
 * wait MS, click TEXT-OR-ID-NAME, screen (prints the texts shown), install PACKAGE (plays an app
 * on the device), tool NAME [JSON ARRAY OF ARGUMENTS] (Main's own tools); $REPORT_IDS in a line
 * stands for the stored report ids. It prints each return value, each toast, each activity
 * started or finished; the Unity stand-in prints every UnitySendMessage line.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static final String GAME_OBJECT = "SDKCallback";

    private ActivityController<Main> controller;
    private final List<Activity> activities = new ArrayList<>();
    private int toasts;
    private int logs;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "");
        if (script.isEmpty()) {
            throw new IllegalArgumentException("name a script: -Dscript=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        String apiHost = "127.0.0.1:1";
        for (String line : lines) {
            if (line.contains("PaymentHub")) {
                apiHost = GameServer.start();
                break;
            }
        }
        String initJson = "{\"env\":\"example\",\"gameCode\":\"demo\",\"packageCode\":\"demo\","
                + "\"apiHost\":\"" + apiHost + "\",\"region\":\"cn\"}";

        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        activities.add(main);
        System.out.println("> VALVOLIAInit " + GAME_OBJECT + " " + initJson);
        main.VALVOLIAInit(GAME_OBJECT, initJson);
        settle();

        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.contains("$REPORT_IDS")) {
                line = line.replace("$REPORT_IDS", reportIds());
            }
            System.out.println("> " + line);
            String[] part = line.split("\\s+", 4);
            String json = part.length > 3 ? part[3] : "{}";
            switch (part[0]) {
                case "call":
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
                    tool(main, part[1], line.substring(line.indexOf(part[1]) + part[1].length()).trim());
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
                    // plays an app being on the device (e.g. com.tencent.mm for WeChat)
                    PackageInfo app = new PackageInfo();
                    app.packageName = part[1];
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
                    break;
                case "back":
                    main.onBackPressed();
                    break;
                case "screen":
                    screen();
                    break;
                case "wait":
                    waitFor(Long.parseLong(part[1]));
                    break;
                case "click":
                    click(line.substring(line.indexOf(' ') + 1).trim());
                    break;
                default:
                    System.out.println("! unknown step: " + part[0]);
            }
            settle();
        }
    }

    /** Main's own tool methods; the arguments are a JSON array of strings. */
    private static void tool(Main main, String name, String args) throws Exception {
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

    /** The ids of the stored event reports (those Unity was sent), as a JSON list inside a JSON string. */
    private static String reportIds() {
        JSONArray ids = new JSONArray();
        for (ReportDataModel report : DataReportManager.getInstance().listAll()) {
            ids.put(report.getId());
        }
        String quoted = JSONObject.quote(ids.toString());
        return quoted.substring(1, quoted.length() - 1);
    }

    /** Lets ms pass on Robolectric's clock, with up to 3 s of real time for background work. */
    private void waitFor(long ms) throws InterruptedException {
        long step = 50;
        long steps = Math.max(1, ms / step);
        long realPerStep = Math.min(ms, 3000) / steps;
        for (long i = 0; i < steps; i++) {
            Thread.sleep(realPerStep);
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            report();
        }
    }

    /** Runs what is due on the main looper and reports started activities and toasts. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    private void report() {
        // -Dlog=TAG,TAG prints what those log tags wrote (e.g. the ad stand-in's events)
        List<String> tags = Arrays.asList(System.getProperty("log", "").split(","));
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (tags.contains(items.get(logs).tag)) {
                System.out.println("log " + items.get(logs).tag + " " + items.get(logs).msg);
            }
        }
        while (ShadowToast.shownToastCount() > toasts) {
            toasts++;
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).isFinishing()) {
                System.out.println("finished " + activities.remove(i).getClass().getName());
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + describe(intent));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    activities.add(Robolectric.buildActivity(cls, intent).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("! no activity class " + component.getClassName());
                }
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        text.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /** The shown windows, the newest first: a dialog, then the activities. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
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

    private static void texts(View view, StringBuilder shown) {
        if (!view.isShown()) {
            return;
        }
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
        if (!view.isShown()) {
            return null;
        }
        if (matches(view, target)) {
            View tapped = view;
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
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
