/*
 * Robolectric tests that drive the Wechat module through Main.call with JSON arguments and check
 * the latest result that Unity.last returns for each function. In the first test nothing is
 * installed. The other tests call WechatApp.install, so login and shares start an activity in
 * WechatApp.PACKAGE that carries the SDK command type. WechatApp.answer then feeds a response back
 * through WXEntryActivity. Before each test, WechatManager's wxApi field is cleared by reflection
 * so the API is built against the current test's Application. assertResult checks code, msg and
 * data of a result in one place.
 */
package com.hl.impl.wechat.core;

import android.app.Application;
import android.content.Intent;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.calrevia.unity.bridge.WechatApp;
import com.hl.wechat.core.WechatManager;
import com.hl.wechat.core.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    /**
     * The Application of the current test; its shadow records the activities that the module
     * starts, which the tests read with getNextStartedActivity.
     */
    private Application app;

    @Before
    public void forgetLastTestsApi() throws Exception {
        // WechatManager is a singleton: its IWXAPI still holds the previous test's context.
        Field wxApi = WechatManager.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(WechatManager.getInstance(), null);
        // It is read after the field reset, so every later shadowOf(app) call looks at this test's
        // application.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void callsWithoutWechatReportErrors() throws Exception {
        Main main = Unity.start();
        main.call("Wechat", "login", "{}");
        assertResult("login", 1, "微信未安装", "");

        main.call("Wechat", "shareText", "{\"text\":\"hello\",\"scene\":\"0\"}");
        assertResult("shareText", 1, "微信未安装", "");

        main.call("Wechat", "jumpMiniProgram", "{\"path\":\"pages/index\"}");
        assertResult("jumpMiniProgram", 1, "", "");

        main.call("Wechat", "shareMiniProgram", "{\"userName\":\"gh_0\",\"path\":\"pages/index\"}");
        assertResult("shareMiniProgram", 1, "", "");
    }

    /** A config without wechatAppId: there is no API, and each call reports or skips instead of throwing. */
    @Test
    public void withoutAppIdCallsReportErrors() throws Exception {
        WechatApp.install();
        Main main = Unity.start();
        // The empty id is set after Unity.start, so it is the id that the following calls see;
        // login then fails with the same code and message as in the test without an install.
        WechatManager.getInstance().setWxAppID("");
        main.call("Wechat", "login", "{}");
        assertResult("login", 1, "微信未安装", "");

        main.call("Wechat", "shareMiniProgram", "{\"webpageUrl\":\"http://127.0.0.1/\",\"userName\":\"gh_0\","
                + "\"path\":\"pages/index\",\"title\":\"t\",\"description\":\"d\",\"thumbData\":\"AAAA\"}");
        assertResult("shareMiniProgram", 1, "", "");

        main.call("Wechat", "openCustomerServiceChat", "{\"corpId\":\"ww0\",\"url\":\"http://127.0.0.1/kf\"}");
        // openCustomerServiceChat records no result at all here, so the test can only check that
        // the call returns without throwing.
        assertNull(Unity.last("Wechat", "openCustomerServiceChat"));
    }

    @Test
    public void loginAnswerFromWechatGivesTheCode() throws Exception {
        WechatApp.install();
        Main main = Unity.start();
        main.call("Wechat", "login", "{}");
        // getNextStartedActivity takes the oldest recorded Intent off the queue, so this is the
        // one that login started.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WechatApp.PACKAGE, request.getComponent().getPackageName());
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, request.getIntExtra("_wxapi_command_type", 0));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        WechatApp.answer(resp, WXEntryActivity.class);
        JSONObject result = Unity.last("Wechat", "login");
        assertNotNull(result);
        assertEquals(0, result.getInt("code"));
        // data is itself a JSON string inside the result, so it is parsed a second time.
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("auth-code-1", data.getString("identity"));
        assertEquals("auth-code-1", data.getString("channel_token"));
    }

    @Test
    public void shareAnswersComeUnderTheShareType() throws Exception {
        WechatApp.install();
        Main main = Unity.start();
        main.call("Wechat", "shareText", "{\"text\":\"\",\"scene\":\"0\"}");
        assertResult("shareText", 1, "分享内容不能为空", "");

        // A 1x1 PNG as the thumbnail.
        main.call("Wechat", "shareMiniProgram", "{\"webpageUrl\":\"http://127.0.0.1/\",\"userName\":\"gh_0\","
                + "\"path\":\"pages/index\",\"title\":\"t\",\"description\":\"d\",\"thumbData\":"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}");
        // This checks the same extra key that the login test reads, but here it must hold the
        // send-message command type.
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX,
                shadowOf(app).getNextStartedActivity().getIntExtra("_wxapi_command_type", 0));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WechatApp.answer(resp, WXEntryActivity.class);
        assertResult("shareMiniProgram", 0, "", "");
    }

    /**
     * It fails with func in the message when nothing was recorded, then compares all three fields
     * exactly. A missing msg or data key makes getString throw JSONException instead of failing an
     * assert.
     */
    private static void assertResult(String func, int code, String msg, String data) throws Exception {
        JSONObject result = Unity.last("Wechat", func);
        assertNotNull(func + " sent nothing", result);
        assertEquals(code, result.getInt("code"));
        assertEquals(msg, result.getString("msg"));
        assertEquals(data, result.getString("data"));
    }

}
