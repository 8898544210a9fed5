/*
 * Starts the anti-fraud device-fingerprint SDK and reports the device id it returns. onCreate
 * keeps the organization, app id, area and public key from the JSON config. init(Map) adds the
 * report and config URLs, registers the id callback and creates the SDK with the application
 * context. init(Activity) is empty, so nothing starts until init(Map) is called.
 */
package com.valvolia.impl.shumei;

import android.app.Activity;
import android.app.Application;

import com.hl.base.utils.HLLog;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.define.VALVOLIAConstant;
import com.valvolia.core.utils.StringUtils;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.Map;

import org.json.JSONObject;

public class ShuMeiSDK extends SDKBase {
    private static final String TAG = "ShuMeiFingerPrintSDK";

    private static final String PUBLICKEY = "publicKey";

    private static final String ORGANIZATION = "organization";

    private static final String APPID = "appId";
    private static final String CONFIGURL = "configUrl";
    private static final String URL = "url";

    private static final String AREA = "area";

    /**
     * Static so other code can read the id after a success; it stays null until then and keeps the
     * last id received.
     */
    public static String sDeviceId;

    private String organizationId;

    private String appId;

    private String url;

    private String configUrl;

    private String area;

    private String publicKey;

    @Override
    public void onCreate(Application application, String data) {
        HLLog.i(TAG, "onCreate()");
        JSONObject object = StringUtils.string2JsonObj(data);
        organizationId = object.optString(ORGANIZATION, "");
        appId = object.optString(APPID, "");
        area = object.optString(AREA, "");
        publicKey = object.optString(PUBLICKEY, "");
    }

    @Override
    public void init(Activity activity) {

    }

    /**
     * Must follow onCreate, since the option reads the fields it set. A null map throws inside the
     * try and is only logged, so no callback fires.
     */
    public void init(Map<String, String> paramMap) {
        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            // The URLs come from the call's map, not from the JSON config, and may be null if a
            // key is absent.
            url = paramMap.get(URL);
            configUrl = paramMap.get(CONFIGURL);

            option.setUrl(url);
            option.setConfUrl(configUrl);
            option.setOrganization(organizationId);
            option.setAppId(appId);
            option.setPublicKey(publicKey);
            option.setArea(area);
            option.setUsingHttps(true);
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    // Stores the id before reporting it, so the static field is set by the time
                    // the host hears of it.
                    sDeviceId = deviceId;
                    HLLog.i(TAG, "get box Id success: " + deviceId);
                    callback("OnGetDeviceId", VALVOLIAConstant.SUCCESS, "", deviceId);
                }

                @Override
                public void onError(int code) {
                    HLLog.i(TAG, "get box Id onError: " + code);
                    HLLog.i(TAG, SmAntiFraud.getDeviceId());
                    // The error code goes in the message slot as text, e.g. code 5 becomes "5",
                    // and the data is empty.
                    callback("OnGetDeviceId", VALVOLIAConstant.ERROR, String.valueOf(code), "");
                }

            });
            // The return of create is only logged; the id itself comes through the callback above.
            HLLog.i(TAG, "start getBoxId result:"
                    + String.valueOf(SmAntiFraud.create(VALVOLIAProxy.getInstance().getApplicationContext(), option)));
        } catch (Exception e) {
            HLLog.e(TAG, "getShuMeiId error:" + e.getMessage());
        }

    }

}
