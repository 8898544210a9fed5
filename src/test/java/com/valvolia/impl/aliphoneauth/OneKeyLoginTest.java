/*
 * Runs the OneKeyLogin module through Main.call and checks each path by the result recorded under
 * its function name: showPage, login, closePage and showOtherLoginType. login() issues the call
 * and idles the main looper so the page is in Main's window before any lookup. tap and find match
 * views by their exact text, and count checks how many views in the whole window share an id.
 */
package com.valvolia.impl.aliphoneauth;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Phone one-key login: init and login through Main; the sign-in stand-in shows the page
 * in Main's window and, as a phone without a carrier login, never hands out a token.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {

    /**
     * Both URLs are local; the tests only pass them to login.
     */
    private static final String LOGIN = "{\"termsOfServiceUrl\":\"https://127.0.0.1/terms\","
            + "\"privacyUrl\":\"https://127.0.0.1/privacy\"}";
    /**
     * tap matches this text as a whole string, so any change in the shown wording breaks the tap.
     */
    private static final String PRIVACY = "我已阅读并同意《服务条款》《隐私协议》";

    private Main main;

    @Before
    public void setUp() {
        main = Unity.start();
    }

    @Test
    public void loginShowsPageAndFailsWithoutCarrier() throws Exception {
        login();
        assertEquals(0, Unity.last("OneKeyLogin", "showPage").getInt("code"));
        assertTrue(main.findViewById(R.id.btn_close) instanceof RelativeLayout);
        assertTrue(main.findViewById(R.id.jy_phone_auth_bg) instanceof ImageView);
        assertEquals("其他登录方式", ((TextView) main.findViewById(R.id.text_another_login)).getText().toString());
        assertNotNull(find(main.getWindow().getDecorView(), main.getString(R.string.tips)));

        // Ticked, the login asks for a token; a failed answer is login code 1 and closes the page.
        tap(PRIVACY);
        tap(main.getString(R.string.login));
        JSONObject result = Unity.last("OneKeyLogin", "login");
        assertEquals(1, result.getInt("code"));
        assertEquals("", result.getString("data"));
        assertNull(main.findViewById(R.id.btn_close));
    }

    @Test
    public void closeAndOtherLoginReportTheirOwnPaths() throws Exception {
        login();
        main.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Unity.last("OneKeyLogin", "closePage").getInt("code"));
        assertNull(main.findViewById(R.id.btn_close));

        // A second login shows one fresh page.
        login();
        login();
        // count searches the whole decor view, so a second, stacked page would show up as 2, where
        // findViewById would just return the first.
        assertEquals(1, count(main.getWindow().getDecorView(), R.id.text_another_login));
        main.findViewById(R.id.text_another_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, Unity.last("OneKeyLogin", "showOtherLoginType").getInt("code"));
        assertNull(main.findViewById(R.id.text_another_login));
        assertNull(Unity.last("OneKeyLogin", "login"));
    }

    @Test
    public void backOnThePageCancelsWithCode2() throws Exception {
        login();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals(2, Unity.last("OneKeyLogin", "login").getInt("code"));
        assertNull(main.findViewById(R.id.btn_close));
        assertFalse(main.isFinishing());
    }

    private void login() {
        main.call("OneKeyLogin", "login", LOGIN);
        ShadowLooper.idleMainLooper();
    }

    private void tap(String text) {
        View view = find(main.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // Visibility is not checked, so a hidden view with matching text is still returned; the
        // first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(View view, int id) {
        // The view itself counts along with every descendant that has the id.
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return found;
    }
}
