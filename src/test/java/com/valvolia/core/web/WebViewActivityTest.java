/*
 * Robolectric tests of the page that CommonSDK's openWebview opens. The call starts
 * WebViewActivity, and startedPage builds that activity from the recorded Intent so its views,
 * orientation and WebView can be checked. bridgeOf fetches the JavaJSBridge registered on the
 * WebView, and the tests call it as page script would. Results are then read through Unity.last
 * under CommonSDK and OnRecieveJSCallback. Before each test, a listener set on WebManager records
 * its close and URL callbacks in heard.
 */
package com.valvolia.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.TextView;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.valvolia.core.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "http://127.0.0.1/notice.html";

    /** What WebManager's listener heard, in order. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // WebManager is a singleton: give each test its own listener.
        WebManager.getInstance().setListener(new WebManager.WebViewListener() {
            @Override
            public void onClose(boolean isLogout) {
                heard.add("close " + isLogout);
            }

            @Override
            public boolean onOverrideUrlLoading(WebView view, String url) {
                heard.add("url " + url);
                // The test asserts that the WebView client passes this true back from
                // shouldOverrideUrlLoading.
                return true;
            }
        });
    }

    @Test
    public void openWebviewStartsThePageWithUrlTitleAndOrientation() {
        Main main = Unity.start();
        main.call("CommonSDK", "openWebview",
                "{\"url\":\"" + URL + "\",\"title\":\"Notice\",\"isPortrait\":\"true\"}");
        WebViewActivity page = startedPage();
        WebView web = page.findViewById(R.id.m_web_view);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals("Notice", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        main.call("CommonSDK", "openWebview", "{\"url\":\"" + URL + "\",\"isLandscape\":\"true\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, startedPage().getRequestedOrientation());

        // Neither flag: the page keeps whatever orientation the screen has.
        main.call("CommonSDK", "openWebview", "{\"url\":\"" + URL + "\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, startedPage().getRequestedOrientation());
    }

    @Test
    public void bridgeCalledFromThePageSendsTheResultAndClosesThePage() throws Exception {
        Main main = Unity.start();
        // Android grants VIBRATE at install when the manifest asks for it; Robolectric grants nothing.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        main.call("CommonSDK", "openWebview", "{\"url\":\"" + URL + "\",\"isLandscape\":\"true\"}");
        WebViewActivity page = startedPage();
        WebView web = page.findViewById(R.id.m_web_view);
        JavaJSBridge bridge = bridgeOf(page);

        // A link the page follows goes to WebManager's listener first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "#next"));
        bridge.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        // WebView runs the bridge on its own thread, not on the UI thread.
        Thread javaBridge = new Thread(() -> bridge.jsCall("{\"type\":\"close\",\"data\":\"confirm\"}"), "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        // The thread is joined first and the main looper idled after, so everything the bridge
        // queued has run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject result = Unity.last("CommonSDK", "OnRecieveJSCallback");
        assertEquals(0, result.getInt("code"));
        JSONObject payload = new JSONObject(result.getString("data"));
        assertEquals("barCodeAuthResult", payload.getString("funcName"));
        assertEquals("confirm", payload.getString("data"));
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("url " + URL + "#next", "close false"), heard);
        assertEquals(500L, shadowOf(page.getSystemService(Vibrator.class)).getMilliseconds());

        // A login from the page comes under the same module id as every other page result.
        bridge.joymakerLogin("{\"token\":\"t1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        payload = new JSONObject(Unity.last("CommonSDK", "OnRecieveJSCallback").getString("data"));
        // Only funcName is checked here; the point is that the result arrives under CommonSDK like
        // the close result.
        assertEquals("joymakerLogin", payload.getString("funcName"));
    }

    @Test
    public void roleInfoComesFromTheOpenWebviewData() {
        Main main = Unity.start();
        main.call("CommonSDK", "openWebview",
                "{\"url\":\"" + URL + "\",\"data\":{\"getRoleInfo\":\"{\\\"role_id\\\":\\\"r1\\\"}\"}}");
        assertEquals("{\"role_id\":\"r1\"}", bridgeOf(startedPage()).getRoleInfo());

        main.call("CommonSDK", "openWebview", "{\"url\":\"" + URL + "\",\"data\":\"role r1\"}");
        assertEquals("", bridgeOf(startedPage()).getRoleInfo());
    }

    /** Builds the WebViewActivity that the last call started, as Android would. */
    private static WebViewActivity startedPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checking the class name first makes an unexpected Intent fail here and not inside
        // buildActivity. setup then runs the activity through create to resume and makes it
        // visible.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The object the page's script reaches under the interface name. */
    private static JavaJSBridge bridgeOf(WebViewActivity page) {
        WebView web = page.findViewById(R.id.m_web_view);
        return (JavaJSBridge) shadowOf(web).getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
    }
}
