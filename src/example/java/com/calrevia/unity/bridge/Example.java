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

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part under Robolectric with the real manifest, MainApplication and
 * Main. It calls Main.VALVOLIAInit, then runs the script named by -Dscript, one step a line:
 * call|callBool|callString|callInt|callGroup MODULE FUNC JSON, pause, resume, stop, restart, back,
 * install PACKAGE,
 * wait MS, click TEXT-OR-ID-NAME. It prints each return value; the Unity stand-in prints every
 * UnitySendMessage line.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static final String GAME_OBJECT = "SDKCallback";

    private ActivityController<Main> controller;
    private final List<Activity> activities = new ArrayList<>();
    private int toasts;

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
        while (ShadowToast.shownToastCount() > toasts) {
            toasts++;
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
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

    /** Taps the shown view that shows this text or has this resource id name. */
    private void click(String target) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                roots.add(activities.get(i).getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            View view = find(root, target);
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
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

    private static View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view.getId() != View.NO_ID) {
            try {
                if (target.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // an id made in code has no name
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
}
