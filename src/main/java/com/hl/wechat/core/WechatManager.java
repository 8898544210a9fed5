/*
 * Holds process-wide WeChat state: the app id, one lazily built IWXAPI, the current share type and
 * the listener for non-payment results. WechatPay.init sets the app id. The id has to be set
 * before the first getWxApi, because the IWXAPI built then is kept and a later setWxAppID does not
 * rebuild it.
 */
package com.hl.wechat.core;

import android.content.Context;

import com.hl.base.utils.HLLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
    private IWXAPI wxApi;
    /**微信APPID*/
    private String wxAppID;
    private static final String TAG = "WechatManager";
    private static volatile WechatManager instance = null;

    public static WechatManager getInstance() {
        if (instance == null) {
            synchronized (WechatManager.class) {
                if (instance == null) {
                    instance = new WechatManager();
                }
            }
        }
        return instance;
    }

    public void setWxAppID(String appID) {
        this.wxAppID = appID;
    }

    /**
     * 获取IWXAPI
     * @param context context
     * @return IWXAPI
     */
    public IWXAPI getWxApi(Context context) {
        // The first call that gets past the id check creates the API with its context, registers
        // it under the stored id and caches it. Every later call returns that cached object
        // whatever context it passes.
        if (wxApi == null) {
            if ("".equals(wxAppID)) {
                HLLog.e(WechatManager.class,"error: NoWxAppID");
                return null;
            }
            wxApi = WXAPIFactory.createWXAPI(context, wxAppID, false);
            wxApi.registerApp(wxAppID);
        }
        return wxApi;
    }

    String getWxAppID() {
        return wxAppID;
    }

    /**
     * Defaults to shareText; this class only stores and returns it.
     */
    private String currentShareType = "shareText";

    public void setCurrentShareType(String currentShareType) {
        this.currentShareType = currentShareType;
    }

    /**
     * 获取分享类型
     * @return type
     */
    public String getCurrentShareType() {
        return currentShareType;
    }

    /**
     * 检查微信是否已安装
     * @param context
     * @return
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Creates the shared IWXAPI as a side effect if it does not exist yet. Without an app id
        // there is no IWXAPI, and WeChat counts as not installed.
        IWXAPI iwxapi = WechatManager.getInstance().getWxApi(context);
        return iwxapi != null && iwxapi.isWXAppInstalled();
    }

    private WechatCallBack wechatCallBack;

    public void setWechatCallBack(WechatCallBack wechatCallBack) {
        this.wechatCallBack = wechatCallBack;
    }

    /**
     * Results go to the most recently set listener; with none set they are dropped.
     */
    public void callbackWechat(String sdkID, String action, int resultCode, String data, String message) {
        if (wechatCallBack != null) {
            wechatCallBack.callback(sdkID, action, resultCode, data, message);
        }
    }
}
