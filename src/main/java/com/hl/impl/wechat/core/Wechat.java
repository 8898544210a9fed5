package com.hl.impl.wechat.core;

import android.app.Application;

import com.hl.wechat.core.WechatCallBack;
import com.hl.wechat.core.WechatCommon;
import com.hl.wechat.core.WechatManager;
import com.hl.wechat.core.WechatShare;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat module: hands Unity's calls to WechatCommon and WechatShare with the current activity,
 * and passes every WeChat result (WechatCallBack) on to Unity under this module's id.
 */
public class Wechat extends SDKBase implements WechatCallBack {

    @Override
    public void onCreate(Application application, String data) {
        super.onCreate(application, data);
        JSONObject jsonObject = StringUtils.string2JsonObj(data);
        // Must be set before the first getWxApi call, which builds the IWXAPI only once.
        WechatManager.getInstance().setWxAppID(jsonObject.optString("wechatAppId", ""));
        WechatManager.getInstance().setWechatCallBack(this);
    }

    public void login(Map<String, String> map) {
        WechatCommon.getInstance().login(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * @param map text: the text to share, scene: WeChat's share scene
     */
    public void shareText(Map<String, String> map) {
        WechatShare.getInstance().shareText(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * @param map imgData: the picture, Base64 encoded, scene: WeChat's share scene
     */
    public void shareImg(Map<String, String> map) {
        WechatShare.getInstance().shareImg(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * @param map webpageUrl/targetUrl, userName, path, title, description/summary, thumbData/imageData
     */
    public void shareMiniProgram(Map<String, String> map) {
        WechatShare.getInstance().shareMiniProgram(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * @param map corpId: the company id, url: the customer-service URL
     */
    public void openCustomerServiceChat(Map<String, String> map) {
        WechatCommon.getInstance().openCustomerServiceChat(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * @param map userName: the mini program's original id, path: its page path
     */
    public void jumpMiniProgram(Map<String, String> map) {
        WechatCommon.getInstance().jumpMiniProgram(VALVOLIAProxy.getInstance().getActivity(), map);
    }

    /**
     * The sdkID given here ("wechat" or "Wechat") always names this module, so results go out
     * under getSdkID().
     */
    @Override
    public void callback(String sdkID, String action, int resultCode, String data, String message) {
        callback(action, resultCode, message, data);
    }
}
