package com.hl.impl.wechat.core;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.calrevia.unity.bridge.Main;
import com.calrevia.unity.bridge.Unity;
import com.hl.wechat.core.WechatManager;
import com.hl.wechat.core.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    private static final String WECHAT = "com.tencent.mm";

    private Application app;

    @Before
    public void forgetLastTestsApi() throws Exception {
        // WechatManager is a singleton: its IWXAPI still holds the previous test's context.
        Field wxApi = WechatManager.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(WechatManager.getInstance(), null);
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

    @Test
    public void loginAnswerFromWechatGivesTheCode() throws Exception {
        playWechat();
        Main main = Unity.start();
        main.call("Wechat", "login", "{}");
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(WECHAT, request.getComponent().getPackageName());
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, request.getIntExtra("_wxapi_command_type", 0));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        answer(resp);
        JSONObject result = Unity.last("Wechat", "login");
        assertNotNull(result);
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("auth-code-1", data.getString("identity"));
        assertEquals("auth-code-1", data.getString("channel_token"));
    }

    @Test
    public void shareAnswersComeUnderTheShareType() throws Exception {
        playWechat();
        Main main = Unity.start();
        main.call("Wechat", "shareText", "{\"text\":\"\",\"scene\":\"0\"}");
        assertResult("shareText", 1, "分享内容不能为空", "");

        // A 1x1 PNG as the thumbnail.
        main.call("Wechat", "shareMiniProgram", "{\"webpageUrl\":\"http://127.0.0.1/\",\"userName\":\"gh_0\","
                + "\"path\":\"pages/index\",\"title\":\"t\",\"description\":\"d\",\"thumbData\":"
                + "\"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}");
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX,
                shadowOf(app).getNextStartedActivity().getIntExtra("_wxapi_command_type", 0));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        answer(resp);
        assertResult("shareMiniProgram", 0, "", "");
    }

    private static void assertResult(String func, int code, String msg, String data) throws Exception {
        JSONObject result = Unity.last("Wechat", func);
        assertNotNull(func + " sent nothing", result);
        assertEquals(code, result.getInt("code"));
        assertEquals(msg, result.getString("msg"));
        assertEquals(data, result.getString("data"));
    }

    /** Installs WeChat: a package com.tencent.mm that says which OpenSDK level it supports. */
    private void playWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat answers: sends resp to the app's WXEntryActivity as the OpenSDK channel does. */
    private void answer(BaseResp resp) {
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
