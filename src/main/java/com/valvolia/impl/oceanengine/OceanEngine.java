/*
 * Connects the ByteDance conversion SDK to the SDKBase lifecycle. onCreate reads appID from the
 * product-info JSON. init settles the ad channel, builds a BDConvertConfig and starts BDConvert
 * with the activity. Afterwards callOtherFunction routes named events to handlers, which read
 * values from the string map and forward them through ConvertReportHelper.
 */
package com.valvolia.impl.oceanengine;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.valvolia.core.VALVOLIAConf;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.utils.DevicesUtils;
import com.valvolia.core.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class OceanEngine extends SDKBase {
    private static String TAG = "OceanEngine";
    /**
     * Used only in the init log line; it is not passed to the conversion SDK.
     */
    private String appID;

    @Override
    public void onCreate(Application app, String productInfo) {
        super.onCreate(app, productInfo);
        HLLog.i(TAG, "onCreate() with data:" + productInfo);
        JSONObject info = StringUtils.string2JsonObj(productInfo);
        appID = info.optString("appID");
    }

    @Override
    public void init(final Activity activity) {
        super.init(activity);
        // A channel read from the APK takes priority and is written back to VALVOLIAConf for other
        // components. An empty result falls back to the configured ad channel. Here the channel is
        // only logged.
        String channel = HumeSDK.getChannel(activity);
        if (channel == null || "".equals(channel)) {
            channel = VALVOLIAConf.getInstance().getAdChannel();
        } else {
            VALVOLIAConf.getInstance().setAdChannel(channel);
        }
        HLLog.i(TAG, "init Oceanengine with appID:" + appID + ", channel:" + channel);
        // Session tracking and OAID collection are always on; the Android ID comes from the
        // callback below instead of the SDK's own lookup.
        BDConvertConfig config = new BDConvertConfig();
        config.setPlaySessionEnable(true);
        config.setEnableOAID(true);
// 自定义android id
        config.setCustomAndroidIDCallback(new CustomAndroidIDCallback() {
            @Override
            public String get() {
                return DevicesUtils.getAndroidID(HLBase.getAppContext());
            }
        });
        // All lifecycle callbacks only log, so init or send failures are never reported back to
        // callers.
        config.setLifecycleCallback(new BDConvertLifecycleCallback() {
            @Override
            public void onInitSuccess() {
                // 初始化成功回调
                HLLog.i(OceanEngine.class, "onInitSuccess ");
            }

            @Override
            public void onInitFailure(int code, Throwable throwable) {
                HLLog.i(OceanEngine.class, "onInitFailure " + throwable.getMessage());

            }

            @Override
            public void onEventSendSuccess(String eventName, String params) {
                // 事件发送成功回调
                HLLog.i(OceanEngine.class, "onEventSendSuccess ");
            }

            @Override
            public void onEventSendFailure(String eventName, int code, String params, Throwable throwable) {
                // 事件发送失败回调
                HLLog.i(OceanEngine.class, "onEventSendFailure: " + eventName + " " + code + " s1" + throwable.getMessage());
            }

            @Override
            public void onOtherError(int code, Throwable throwable) {
                HLLog.i(OceanEngine.class, "onOtherError " + throwable.getMessage());
            }
        });
        // SDK logging follows the app's debug flag.
        config.setEnableLog(HLLog.isDebug());

        BDConvert.INSTANCE.init(activity, config, activity);
    }

    /**
     * 按事件名分发上报事件
     *
     * @param type     事件名
     * @param keyValue 事件参数
     */
    @Override
    public void callOtherFunction(String type, Map<String, String> keyValue) {
        super.callOtherFunction(type, keyValue);
        HLLog.i(TAG, type + "(): " + keyValue);
        // Dispatch is by exact event name, and unknown names are silently ignored.
        // "onEventCreateGameRole" is routed to ReportCreateGameRole.
        switch (type) {
            case "onEventRegister":
                onEventRegister(keyValue);
                break;
            case "onEventCustomize":
                onEventCustomize(keyValue);
                break;
            case "onEventUpdateLevel":
                onEventUpdateLevel(keyValue);
                break;
            case "onEventViewContent":
                onEventViewContent(keyValue);
                break;
            case "onEventLogin":
                onEventLogin(keyValue);
                break;
            case "onEventCreateGameRole":
                ReportCreateGameRole(keyValue);
                break;
            case "onEventPurchase":
                onEventPurchase(keyValue);
                break;
            default:
                break;
        }
    }


    public void onEventRegister(Map<String, String> keyValue) {
        String type = StringUtils.tryGetString(keyValue, "register_method");
        // Success is always reported as true, whatever the map contains.
        ConvertReportHelper.onEventRegister(type, true);
    }


    public void onEventPurchase(Map<String, String> keyValue) {

        String content_id = StringUtils.tryGetString(keyValue, "content_id");
        String currency = StringUtils.tryGetString(keyValue, "currency");
        String name = StringUtils.tryGetString(keyValue, "name");
        String type = StringUtils.tryGetString(keyValue, "type");
        int number = StringUtils.tryGetInt(keyValue, "number");
        // Integer division truncates the amount: 1999 becomes 19, and anything below 100 becomes
        // 0.
        int amount = StringUtils.tryGetInt(keyValue, "amount") / 100;
        String payment_channel = StringUtils.tryGetString(keyValue, "payment_channel");
        Boolean is_success = StringUtils.tryGetBool(keyValue, "is_success");
        // The order of arguments differs from the order in which they are read: type, name,
        // content id, number, channel, currency, success, amount.
        ConvertReportHelper.onEventPurchase(type, name, content_id, number, payment_channel, currency, is_success, amount);

    }

    private void onEventLogin(Map<String, String> keyValue) {
        String type = StringUtils.tryGetString(keyValue, "method");
        Boolean is_success = StringUtils.tryGetBool(keyValue, "is_success");
        ConvertReportHelper.onLoginEvent(type, is_success);

    }

    private void ReportCreateGameRole(Map<String, String> keyValue) {
        String role_id = StringUtils.tryGetString(keyValue, "role_id");

        ConvertReportHelper.onCreateGameRoleEvent(role_id);

    }

    /**
     * Accepted by the dispatcher but reports nothing.
     */
    public void onEventUpdateLevel(Map<String, String> keyValue) {

    }

    /**
     * Accepted by the dispatcher but reports nothing.
     */
    public void onEventViewContent(Map<String, String> keyValue) {

    }

    public void onEventCustomize(Map<String, String> keyValue) {

        // Every map entry becomes a JSON string field, sent under the fixed event name
        // "custom_event".
        JSONObject data = new JSONObject(keyValue);
        ConvertReportHelper.onEventV3("custom_event", data);
    }
}
