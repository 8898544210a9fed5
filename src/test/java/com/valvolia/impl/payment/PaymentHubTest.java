package com.valvolia.impl.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.calrevia.unity.bridge.WechatApp;
import com.hl.alipay.Alipay;
import com.hl.base.view.HLViewManager;
import com.hl.paymethub.PaymentHubSDK;
import com.hl.paymethub.model.OrderInfo;
import com.hl.paymethub.model.PayInfo;
import com.hl.paymethub.model.PaymentConfig;
import com.hl.paymethub.model.PaymentData;
import com.hl.paymethub.model.PaymentMethod;
import com.hl.paymethub.view.PaymentView;
import com.hl.paymethub.viewmodel.PaymentModel;
import com.hl.wechat.core.WechatManager;
import com.hl.wechat.core.WechatPay;
import com.hl.wechat.core.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import gameserver.GameServer;

import static com.calrevia.unity.bridge.Unity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase: PaymentHub purchase -> routes from the game server stand-in -> payment panel
 * -> channel order -> Alipay / WeChat Pay -> PaymentHub/purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentHubTest {

    /**
     * A valid purchase; the tests blank the token with replace to get the server's 401.
     */
    private static final String PURCHASE = "{\"region\":\"cn\",\"role_id\":\"r1\",\"order_id\":\"o-1001\","
            + "\"token\":\"t-1\",\"displayer_name\":\"60 gems\"}";

    /**
     * Set by start; every helper that looks for the panel searches this Main's window.
     */
    private Main main;

    @Before
    public void resetSingletons() throws Exception {
        // Singletons of earlier tests hold that test's context and callbacks.
        for (Class<?> cls : new Class<?>[]{WechatManager.class, WechatPay.class, Alipay.class}) {
            set(cls, "instance", null);
        }
        // Both registries are static and are emptied in place rather than replaced, so
        // HLViewManager keeps the same objects; each field may hold a Map or another collection
        // and is cleared through its own type.
        for (String name : new String[]{"sViewStack", "sViewMap"}) {
            Field field = HLViewManager.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear(); else ((Collection<?>) value).clear();
        }
    }

    @Test
    public void purchaseThroughPanelAndAlipay() throws Exception {
        start(GameServer.start());
        main.call("PaymentHub", "purchase", PURCHASE);
        PaymentView panel = await(this::panel);
        // The panel fills in after the methods arrive, so the test waits until the Alipay label is
        // shown before reading all texts.
        List<String> texts = await(() -> texts(panel).contains("支付宝") ? texts(panel) : null);
        assertTrue(texts.toString(), texts.contains("微信支付") && texts.contains("-5%"));
        // The price line shows ¥6.00 while WeChat Pay, the first method, is selected.
        assertTrue(texts.toString(), texts.contains("商品信息:  60 gems") && texts.contains("商品金额:  ¥6.00"));

        withText(panel, "支付宝").performClick();
        // Alipay carries the -5% discount, so the price line changes to 6.00 × 0.95 = 5.70.
        assertTrue(texts(panel).toString(), texts(panel).contains("商品金额:  ¥5.70"));
        payButton(panel).performClick();

        // The Alipay stand-in answers as when the user leaves: 6001, reported as CANCEL (2).
        JSONObject result = await(() -> Unity.last("PaymentHub", "purchase"));
        assertEquals(2, result.optInt("code"));
        JSONObject data = new JSONObject(result.optString("data"));
        assertEquals("alipay", data.optString("pay_type"));
        assertEquals("6001", data.optString("result_code"));
        assertEquals("CNY", data.optString("currency"));
        assertEquals("5.70", data.optString("amount"));
        // The panel must close after the result; await finishes once panel() returns null.
        await(() -> panel() == null ? true : null);
    }

    @Test
    public void serverErrorCodeReachesUnity() throws Exception {
        // The game server refuses a purchase without a token with code 401.
        start(GameServer.start());
        // Blanking "t-1" sends an empty token.
        main.call("PaymentHub", "purchase", PURCHASE.replace("t-1", ""));
        JSONObject result = await(() -> Unity.last("PaymentHub", "purchase"));
        assertEquals(1, result.optInt("code"));
        assertEquals("token required", result.optString("msg"));
        JSONObject data = new JSONObject(result.optString("data"));
        // The server's status becomes result_code, and pay_type is unknown because no method was
        // chosen; no panel is opened.
        assertEquals("401", data.optString("result_code"));
        assertEquals("unknown", data.optString("pay_type"));
        assertNull(panel());
    }

    @Test
    public void unreachableServerReachesUnity() {
        // Port 1 on loopback: requests fail, and the message Unity receives starts with "Network
        // request failed".
        start("127.0.0.1:1");
        main.call("PaymentHub", "purchase", PURCHASE);
        JSONObject result = await(() -> Unity.last("PaymentHub", "purchase"));
        assertEquals(1, result.optInt("code"));
        assertTrue(result.optString("msg"), result.optString("msg").startsWith("Network request failed"));
        assertNull(panel());
    }

    @Test
    public void payWithoutPayInfoReportsError() {
        start("127.0.0.1:1");
        List<Integer> codes = new ArrayList<>();
        // pay with a null PayInfo must answer at once: the list is checked right after the call,
        // without await, and must hold ERROR exactly once.
        new PaymentHubSDK.Builder().setHost("127.0.0.1:1").setActivity(main).build()
                .pay(null, (code, msg, data) -> codes.add(code));
        assertEquals(Collections.singletonList(PaymentHubSDK.ERROR), codes);
    }

    /** New data with fewer methods resets a selection beyond them; a failed channel order is reported. */
    @Test
    public void narrowerDataAndFailedChannelOrder() {
        start("127.0.0.1:1");
        PaymentMethod wechat = new PaymentMethod("wechat_app", "微信支付", "", 0, "wechat", "CNY", "6.00");
        PaymentMethod alipay = new PaymentMethod("alipay_app", "支付宝", "", 5, "alipay", "CNY", "5.70");
        PayInfo payInfo = new PayInfo();
        payInfo.setToken("t-1");
        PaymentConfig config = new PaymentConfig("127.0.0.1:1", "", "demo", PaymentHubSDK.Environment.CN);
        // The failure comes on the request's thread.
        List<String> results = new CopyOnWriteArrayList<>();
        new PaymentModel().onCreate(new PaymentData(new OrderInfo("60 gems"), payInfo, config, Arrays.asList(wechat, alipay)),
                (code, msg, data) -> results.add(code + " " + msg));
        PaymentView panel = await(this::panel);
        // Selecting Alipay, the second method, and then giving data with only WeChat leaves the
        // old selection out of range; the price line must fall back to ¥6.00, WeChat's price.
        withText(panel, "支付宝").performClick();
        panel.setPaymentData(new PaymentData(new OrderInfo("60 gems"), payInfo, config, Collections.singletonList(wechat)));
        assertTrue(texts(panel).toString(), texts(panel).contains("商品金额:  ¥6.00"));

        payButton(panel).performClick();
        // results holds "code msg" strings; the first must be ERROR followed by the network
        // failure of the channel order request.
        String result = await(() -> results.isEmpty() ? null : results.get(0));
        assertTrue(result, result.startsWith(PaymentHubSDK.ERROR + " Network request failed"));
        await(() -> panel() == null ? true : null);
    }

    @Test
    public void wechatPayResultThroughWXPayEntryActivity() throws Exception {
        // Without WeChat the pay tap only shows a toast and Unity hears nothing.
        start(GameServer.start());
        main.call("PaymentHub", "purchase", PURCHASE);
        PaymentView panel = await(this::panel);
        // Before WechatApp.install, tapping pay only shows the not-installed toast and Unity.last
        // stays null, so the same panel is still open for the second tap.
        await(() -> texts(panel).contains("微信支付") ? true : null);
        payButton(panel).performClick();
        await(() -> ShadowToast.showedToast("微信未安装") ? true : null);
        assertNull(Unity.last("PaymentHub", "purchase"));

        // With WeChat installed the prepay order goes to WeChat, and WeChat answers a failed payment.
        WechatApp.install();
        payButton(panel).performClick();
        // The pay request is an activity start in WeChat's package; nextStarted drains started
        // intents until that one appears.
        Intent payReq = await(() -> nextStarted(WechatApp.PACKAGE));
        assertTrue(payReq.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));

        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.errStr = "payment failed";
        // A PayResp with errCode -1 answered through WXPayEntryActivity must reach Unity as code 1
        // with result_code "-1"; the amount is 6.00 because WeChat has no discount.
        WechatApp.answer(resp, WXPayEntryActivity.class);

        JSONObject result = await(() -> Unity.last("PaymentHub", "purchase"));
        assertEquals(1, result.optInt("code"));
        JSONObject data = new JSONObject(result.optString("data"));
        assertEquals("wechat", data.optString("pay_type"));
        assertEquals("-1", data.optString("result_code"));
        assertEquals("6.00", data.optString("amount"));
    }

    private void start(String apiHost) {
        main = Unity.start(Unity.INIT_JSON.replace("127.0.0.1:1", apiHost));
    }

    private PaymentView panel() {
        // The first PaymentView in the window, or null, which await callers take as not there yet.
        List<PaymentView> found = all(main.getWindow().getDecorView(), PaymentView.class);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Intent nextStarted(String pkg) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents for other packages are
        // dropped for good, and null means none has started yet.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static View payButton(View panel) {
        for (TextView view : all(panel, TextView.class)) {
            // The pay button is the TextView reading 支付 that has a click listener; a label with
            // the same text but no listener is skipped.
            if ("支付".contentEquals(view.getText()) && view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("no pay button");
    }

    /** The clickable card that shows this text. */
    private static View withText(View panel, String text) {
        for (TextView view : all(panel, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                View card = view;
                // Climbs from the text to the nearest ancestor with a click listener, which is the
                // card that selects the method.
                while (!card.hasOnClickListeners()) {
                    card = (View) card.getParent();
                }
                return card;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static List<String> texts(View panel) {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(panel, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first with each view before its children, so matches come in layout order and get(0)
     * is the earliest one.
     */
    private static <V> List<V> all(View view, Class<V> cls) {
        List<V> found = new ArrayList<>();
        if (cls.isInstance(view)) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), cls));
            }
        }
        return found;
    }

    /**
     * For static fields only: Field.set gets a null target.
     */
    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
