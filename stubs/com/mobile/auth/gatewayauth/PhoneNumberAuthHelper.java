// Stand-in for the phone-number auth SDK's helper (a sign-in service, not rebuilt here): shows the
// auth page as a plain view over the app's resumed activity and answers as a phone without a
// carrier login would: the page opens (600001), but a token request fails (600011), so there is
// never a token.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterViewConfig> viewConfigs = new ArrayList<>();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private final Application application;

    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private String secret = "";

    /** The resumed activity (null while none is), and the shown page (null when none). */
    private Activity resumed;
    private View page;

    /**
     * Follows the app's resumed activity, where the page shows. The app may ask for the helper once
     * an activity is already resumed: until the callbacks hear of one, that is the activity of the
     * newest window.
     */
    private PhoneNumberAuthHelper(Application application) {
        this.application = application;
        resumed = newestActivity();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumed == activity) {
                    resumed = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** One helper per application; each call sets the listener that gets the answers. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        Application application = (Application) context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new PhoneNumberAuthHelper(application);
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret == null ? "" : secret;
    }

    /** The privacy line is one tick box, its text included. */
    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        viewConfigs.add(config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /**
     * The checks this device can answer: without the secret the SDK can't read its key (600017);
     * with it the terminal passes (600024). Whether a carrier login exists shows only when a token
     * is asked for.
     */
    public void checkEnvAvailable(int type) {
        onMain(() -> {
            if (secret.isEmpty()) {
                answer(false, "600017", "AppID、AppKey解析失败");
            } else {
                answer(true, "600024", "终端支持认证");
            }
        });
    }

    /**
     * Shows the page over the resumed activity and answers 600001, or 600002 when none is resumed.
     * The token is asked for when the login button is tapped with the privacy box ticked; the
     * timeout is not needed, as the answer comes at once.
     */
    public void getLoginToken(Context context, int timeout) {
        onMain(() -> {
            close();
            if (resumed == null) {
                answer(false, "600002", "唤起授权页失败");
                return;
            }
            page = buildPage(resumed);
            ((ViewGroup) resumed.findViewById(android.R.id.content)).addView(page);
            page.requestFocus();
            answer(true, "600001", "唤起授权页成功");
        });
    }

    public void quitLoginPage() {
        onMain(this::close);
    }

    /** This page shows no loading view. */
    public void hideLoginLoading() {
    }

    /**
     * The page over the whole window (it takes every touch and the back key): the registered
     * layouts and views, then the privacy line and the login button.
     */
    private View buildPage(Activity activity) {
        RelativeLayout layer = new RelativeLayout(activity);
        layer.setBackgroundColor(Color.WHITE);
        layer.setClickable(true);
        layer.setFocusableInTouchMode(true);
        layer.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                click(activity, "700000", null);
                close();
                answer(false, "700000", "用户取消登录");
            }
            return true;
        });

        for (AuthRegisterXmlConfig xml : xmlConfigs) {
            View view = LayoutInflater.from(activity).inflate(xml.layoutId, layer, false);
            layer.addView(view);
            xml.delegate.setRootView(view);
            xml.delegate.onViewCreated(view);
        }
        for (AuthRegisterViewConfig registered : viewConfigs) {
            layer.addView(registered.view);
        }

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        CheckBox privacy = new CheckBox(activity);
        privacy.setText(privacyText(activity));
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setOnClickListener(v -> click(activity, "700003", checked(privacy)));
        column.addView(privacy);
        Button login = new Button(activity);
        login.setText(uiConfig.logBtnText);
        login.setOnClickListener(v -> requestToken(activity, privacy));
        column.addView(login);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layer.addView(column, params);
        return layer;
    }

    /** "我已阅读并同意" and the app's protocols, a tap on one reported as 700004. */
    private CharSequence privacyText(Activity activity) {
        SpannableStringBuilder text = new SpannableStringBuilder("我已阅读并同意");
        String[][] protocols = {{uiConfig.privacyOneName, uiConfig.privacyOneUrl},
                {uiConfig.privacyTwoName, uiConfig.privacyTwoUrl}};
        for (String[] protocol : protocols) {
            if (protocol[0] == null) {
                continue;
            }
            int start = text.length();
            text.append(protocol[0]);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    JSONObject details = new JSONObject();
                    put(details, "name", protocol[0]);
                    put(details, "url", protocol[1]);
                    click(activity, "700004", details);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Reports the tap (700002). Unticked, nothing is asked; ticked, the carrier is asked for a
     * token, which a phone without a carrier login doesn't get: 600011.
     */
    private void requestToken(Activity activity, CheckBox privacy) {
        click(activity, "700002", checked(privacy));
        if (!privacy.isChecked()) {
            return;
        }
        handler.post(() -> answer(false, "600011", "获取token失败：本机无运营商一键登录"));
    }

    private void close() {
        if (page != null && page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        page = null;
    }

    private void click(Activity activity, String code, JSONObject details) {
        if (clickListener != null) {
            clickListener.onClick(code, activity, details == null ? "" : details.toString());
        }
    }

    private static JSONObject checked(CheckBox box) {
        JSONObject details = new JSONObject();
        put(details, "isChecked", box.isChecked());
        return details;
    }

    /** Sends {"code","msg"} to the listener. */
    private void answer(boolean success, String code, String msg) {
        if (listener == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        put(ret, "code", code);
        put(ret, "msg", msg);
        if (success) {
            listener.onTokenSuccess(ret.toString());
        } else {
            listener.onTokenFailed(ret.toString());
        }
    }

    private static Activity newestActivity() {
        List<View> windows = WindowInspector.getGlobalWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View content = windows.get(i).findViewById(android.R.id.content);
            if (content != null && content.getContext() instanceof Activity) {
                return (Activity) content.getContext();
            }
        }
        return null;
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's log switch; this stand-in writes no log. */
    public static class PnsReporter {

        public void setLoggerEnable(boolean enable) {
        }
    }
}
