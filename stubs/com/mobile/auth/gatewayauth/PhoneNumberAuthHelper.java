// Stand-in for the phone-number auth SDK's helper (a sign-in service, not rebuilt here): keeps the
// page config it is given, shows the auth page as a plain view over the app's current activity and
// answers as a phone without a carrier login would: the page opens (600001), but a token request
// fails (600011), so there is never a token.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneNumberAuthHelper {

    private static final String TAG = "PhoneNumberAuthHelper";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();

    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    private String secret = "";
    private boolean expandCheckedScope;

    /** The shown page (null when none), its privacy line and checkbox, and the loading view. */
    private FrameLayout page;
    private View privacyLine;
    private ImageView checkbox;
    private View loading;
    private boolean checked;

    /** One helper per process; each call sets the listener that gets the answers. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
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

    /** When on, a tap on the privacy text ticks the checkbox as well. */
    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        viewConfigs.put(name, config);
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
        onMain(new Runnable() {
            @Override
            public void run() {
                if (secret.isEmpty()) {
                    answer(false, "600017", "AppID、AppKey解析失败");
                } else {
                    answer(true, "600024", "终端支持认证");
                }
            }
        });
    }

    /**
     * Shows the page over the current activity and answers 600001, or 600002 when no activity is
     * shown. The token is asked for when the login button is tapped with the checkbox ticked; the
     * timeout is not needed, as the answer comes at once.
     */
    public void getLoginToken(Context context, int timeout) {
        onMain(new Runnable() {
            @Override
            public void run() {
                close();
                Activity activity = currentActivity();
                if (activity == null) {
                    answer(false, "600002", "唤起授权页失败");
                    return;
                }
                page = buildPage(activity);
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(page);
                page.requestFocus();
                answer(true, "600001", "唤起授权页成功");
            }
        });
    }

    public void quitLoginPage() {
        onMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    public void hideLoginLoading() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    page.removeView(loading);
                    loading = null;
                }
            }
        });
    }

    /**
     * A dimmed layer over the window (it takes every touch and the back key) holding the page:
     * the page background, the registered layouts and views, the privacy line with its checkbox,
     * and the login button. Sizes and offsets are in dp.
     */
    private FrameLayout buildPage(final Activity activity) {
        final AuthUIConfig config = uiConfig;
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(0x80000000);
        layer.setClickable(true);
        layer.setFocusableInTouchMode(true);
        layer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    click(activity, "700000", null);
                    close();
                    answer(false, "700000", "用户取消登录");
                }
                return true;
            }
        });

        RelativeLayout body = new RelativeLayout(activity);
        int background = resourceId(activity, config.pageBackgroundPath, "drawable");
        if (background != 0) {
            body.setBackgroundResource(background);
        } else {
            body.setBackgroundColor(Color.WHITE);
        }
        layer.addView(body, new FrameLayout.LayoutParams(
                config.dialogWidth > 0 ? dp(activity, config.dialogWidth) : ViewGroup.LayoutParams.MATCH_PARENT,
                config.dialogHeight > 0 ? dp(activity, config.dialogHeight) : ViewGroup.LayoutParams.MATCH_PARENT,
                config.dialogBottom ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER));

        for (AuthRegisterXmlConfig xml : xmlConfigs) {
            View view = LayoutInflater.from(activity).inflate(xml.layoutId, body, false);
            body.addView(view);
            xml.delegate.setRootView(view);
            xml.delegate.onViewCreated(view);
        }
        for (AuthRegisterViewConfig registered : viewConfigs.values()) {
            body.addView(registered.view);
        }

        LinearLayout privacy = new LinearLayout(activity);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        checked = config.checkboxHidden;
        checkbox = new ImageView(activity);
        checkbox.setImageDrawable(config.uncheckedImg);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(activity);
            }
        });
        if (!config.checkboxHidden) {
            int size = dp(activity, config.privacyTextSizeDp + 6);
            privacy.addView(checkbox, new LinearLayout.LayoutParams(size, size));
        }
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.privacyTextSizeDp);
        text.setTextColor(config.privacyBaseColor);
        text.setTypeface(config.protocolTypeface);
        text.setGravity(config.protocolGravity);
        text.setText(privacyText(activity, config));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        if (expandCheckedScope) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(activity);
                }
            });
        }
        privacy.addView(text);
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.topMargin = dp(activity, config.privacyOffsetY);
        privacyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        body.addView(privacy, privacyParams);
        privacyLine = privacy;

        TextView login = new TextView(activity);
        login.setText(config.logBtnText);
        login.setTextColor(config.logBtnTextColor);
        login.setTypeface(config.logBtnTypeface);
        login.setGravity(Gravity.CENTER);
        login.setBackground(config.logBtnBackground);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestToken(activity);
            }
        });
        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
                config.logBtnWidth > 0 ? dp(activity, config.logBtnWidth) : ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, config.logBtnHeight));
        loginParams.topMargin = dp(activity, config.logBtnOffsetY);
        loginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        body.addView(login, loginParams);
        return layer;
    }

    /** "我已阅读并同意" and the app's protocols, each in the protocol colour, a tap on one reported as 700004. */
    private CharSequence privacyText(final Activity activity, AuthUIConfig config) {
        SpannableStringBuilder text = new SpannableStringBuilder("我已阅读并同意");
        String[][] protocols = {{config.privacyOneName, config.privacyOneUrl}, {config.privacyTwoName, config.privacyTwoUrl}};
        for (final String[] protocol : protocols) {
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

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(config.privacyProtocolColor), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    private void toggle(Activity activity) {
        checked = !checked;
        checkbox.setImageDrawable(checked ? uiConfig.checkedImg : uiConfig.uncheckedImg);
        JSONObject details = new JSONObject();
        put(details, "isChecked", checked);
        click(activity, "700003", details);
    }

    /**
     * Reports the tap (700002). Unticked, the privacy line shakes and nothing is asked; ticked, the
     * loading view shows and the carrier is asked for a token, which a phone without a carrier
     * login doesn't get: 600011.
     */
    private void requestToken(Activity activity) {
        JSONObject details = new JSONObject();
        put(details, "isChecked", checked);
        click(activity, "700002", details);
        if (!checked) {
            int anim = resourceId(activity, uiConfig.protocolShakePath, "anim");
            if (anim != 0) {
                privacyLine.startAnimation(AnimationUtils.loadAnimation(activity, anim));
            }
            return;
        }
        if (loading == null) {
            loading = new ProgressBar(activity);
            page.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                answer(false, "600011", "获取token失败：本机无运营商一键登录");
            }
        });
    }

    private void close() {
        if (page != null && page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        page = null;
        loading = null;
    }

    private void click(Activity activity, String code, JSONObject details) {
        if (clickListener != null) {
            clickListener.onClick(code, activity, details == null ? "" : details.toString());
        }
    }

    /** Sends {"code","msg"} to the listener. */
    private void answer(boolean success, String code, String msg) {
        JSONObject ret = new JSONObject();
        put(ret, "code", code);
        put(ret, "msg", msg);
        if (reporter.loggerEnable) {
            Log.i(TAG, (success ? "success " : "failed ") + ret);
        }
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onTokenSuccess(ret.toString());
        } else {
            listener.onTokenFailed(ret.toString());
        }
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /**
     * The resumed activity of this process, read from the framework's activity records as the
     * real SDK's own page has no place here; null when none is resumed.
     */
    private static Activity currentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field records = threadClass.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                Field pausedField = record.getClass().getDeclaredField("paused");
                activityField.setAccessible(true);
                pausedField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity != null && !pausedField.getBoolean(record) && !activity.isFinishing()) {
                    return activity;
                }
            }
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no activity to show the page in", e);
        }
        return null;
    }

    /** The app's resource of that name and type, 0 when there is none. */
    private static int resourceId(Context context, String name, String type) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK's log switch; this stand-in logs its answers while on. */
    public static class PnsReporter {

        private boolean loggerEnable;

        public void setLoggerEnable(boolean enable) {
            loggerEnable = enable;
        }
    }
}
