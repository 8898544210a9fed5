/*
 * Singleton entry point for three WeChat actions: login sends an auth request for user info,
 * openCustomerServiceChat opens a support chat, and jumpMiniProgram launches a released mini
 * program. Each takes the shared IWXAPI from WechatManager, which needs the app id set beforehand.
 * The failures that are reported go through WechatManager.callbackWechat with the id wechat and
 * the action name. A request that is sent produces no report from this class.
 */
package com.hl.wechat.core;

import android.content.Context;

import com.hl.base.utils.HLLog;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatCommon {
    private static final String SDKID = "wechat";
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int CANCEL = 2;
    private String wxAppID;
    private static boolean isWechatInstalled = false;
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    private static final int THUMB_SIZE = 150;
    private static final String TAG = "Wechat";
    private static volatile WechatCommon instance = null;

    public static WechatCommon getInstance() {
        if (instance == null) {
            synchronized (WechatCommon.class) {
                if (instance == null) {
                    instance = new WechatCommon();
                }
            }
        }
        return instance;
    }

    public void login(Context context, Map<String, String> data) {
        // Rechecked on every login, which also builds the shared IWXAPI if it does not exist yet.
        // The ERROR callback for a missing app carries an empty data string.
        isWechatInstalled = WechatManager.checkApkExist(context, WECHAT_PACKAGE_NAME);
        if (!isWechatInstalled) {
            WechatManager.getInstance().callbackWechat(SDKID, "login", ERROR, "", "微信未安装");
            return;
        }
        HLLog.i(TAG, "start login()");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq only hands the request to WeChat; this method reports nothing on this path.
        IWXAPI api = WechatManager.getInstance().getWxApi(context);
        api.sendReq(req);
    }

    public void openCustomerServiceChat(Context context, Map<String, String> data) {
        IWXAPI api = WechatManager.getInstance().getWxApi(context);
        // Without an app id, or below the required WeChat API level, the call does nothing and no
        // callback is made.
        int wxSdkVersion = api != null ? api.getWXAppSupportAPI() : 0;
        // 微信版本需支持打开客服会话
        if (wxSdkVersion >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            try {
                // The map must hold corpId and url. A missing key makes getString throw
                // JSONException, which is only logged, so the caller gets no callback.
                JSONObject object = new JSONObject(data);
                String corpId = object.getString("corpId");
                String url = object.getString("url");
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = url;
                api.sendReq(req);
            } catch (JSONException e) {
                HLLog.e(TAG, "openCustomerServiceChat error:" + e.getMessage(), e);
            }
        }
    }

    /**
     * Needs userName and path in the map and always targets the release build of the mini program.
     * A null IWXAPI means nothing is sent and nothing is reported.
     */
    public void jumpMiniProgram(Context context, Map<String, String> data) {
        HLLog.i(TAG, "jumpMiniProgram() data:" + data);
        try {
            JSONObject object = new JSONObject(data);
            WXLaunchMiniProgram.Req wxMiniProgramReq = new WXLaunchMiniProgram.Req();
            wxMiniProgramReq.userName = object.getString("userName");
            wxMiniProgramReq.path = object.getString("path");
            wxMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            if (WechatManager.getInstance().getWxApi(context) != null) {
                WechatManager.getInstance().getWxApi(context).sendReq(wxMiniProgramReq);
            }
        } catch (JSONException e) {
            HLLog.e(TAG, "jumpMiniProgram error:" + e.getMessage());
            // Only a missing key reports back, as ERROR with empty data and message.
            WechatManager.getInstance().callbackWechat(SDKID, "jumpMiniProgram", ERROR,"", "");
        }
    }
}
