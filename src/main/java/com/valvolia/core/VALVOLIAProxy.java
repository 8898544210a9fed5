/*
 * Central entry point for the host app. Application.onCreate reads the "hl_config" asset and
 * builds each SDK listed in its "sdk_list" by reflection. init later gives the SDKs the activity
 * and reports the outcome through CallbackManager, and the Activity lifecycle methods fan out to
 * every loaded SDK. SDKs are kept in two maps, one by id and one grouped by type, and callFunction
 * and callGroup use them to route calls by name. The expected order is attachBase, onCreate, then
 * init; lifecycle calls are ignored while no SDK is loaded.
 */
package com.valvolia.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hl.base.HLBase;
import com.hl.base.utils.HLLog;
import com.valvolia.core.define.VALVOLIAConstant;
import com.valvolia.core.define.VALVOLIAListener;
import com.valvolia.core.define.SDKBase;
import com.valvolia.core.utils.ClassUtils;
import com.valvolia.core.utils.StringUtils;
import com.valvolia.core.web.WebManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VALVOLIAProxy {

    private static final String TAG = "VALVOLIAProxy";

    private static final VALVOLIAProxy instance = new VALVOLIAProxy();

    public static VALVOLIAProxy getInstance() {
        return instance;
    }

    // sdk key:id value: sdk object
    private final ConcurrentHashMap<String, SDKBase> sdkIDMap = new ConcurrentHashMap<>();
    // sdk key:type value:相同类型的sdk
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<SDKBase>> moduleMap = new ConcurrentHashMap<>();

    /**
     * Set only after every SDK's init has returned. A failed init (null activity or no SDKs) can
     * therefore be retried, while after a successful one later calls return silently with no
     * callback.
     */
    private boolean isInit;

    public void onCreate(Application application) {
        HLLog.i(TAG, "application onCreate");
        String text = StringUtils.readFile2String(application, "hl_config");
        JSONObject object = StringUtils.string2JsonObj(text);
        HLBase.setAppContext(application);
        loadSDKs(application, object);
    }

    private Activity mActivity;
    private Context mContext;

    public Activity getActivity() {
        return mActivity;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public void attachBase(Context base) {
        this.mContext = base;
    }

    public void init(Activity activity, String initData, VALVOLIAListener listener) {
        if (isInit) {
            return;
        }
        // The listener is still registered so that the failure callback reaches it; mActivity
        // stays unset.
        if (activity == null) {
            CallbackManager.getInstance().setListener(listener);
            CallbackManager.getInstance().initFail();
            return;
        }
        this.mActivity = activity;
        HLBase.setActivity(activity);
        // 解析并保存初始化数据
        VALVOLIAInitConfig.getInstance().parseInitData(initData);
        CallbackManager.getInstance().setListener(listener);
        // With no SDKs loaded, for example when hl_config has no valid entries, init reports
        // failure and isInit stays false.
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "init() sdkList is empty please check config");
            CallbackManager.getInstance().initFail();
            return;
        }
        // ConcurrentHashMap iteration order is unspecified, so SDKs are not initialised in config
        // order and must not depend on each other's order.
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.init(activity);
        }
        isInit = true;
        CallbackManager.getInstance().initSuccess();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onNewIntent() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onNewIntent(activity, intent);
        }
    }

    /**
     * Each entry needs the keys sdk_class_name, sdk_id, extra and sdk_type, and its class needs a
     * no-argument constructor and must extend SDKBase. A failing entry is logged and skipped
     * without stopping the others, while a missing sdk_list aborts the whole load.
     */
    private void loadSDKs(Application application, JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("sdk_list");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (object != null) {
                    HLLog.i(TAG, "loadSDKs() object:" + object);
                    try {
                        String className = object.getString("sdk_class_name");
                        Class<?> cls = Class.forName(className);
                        SDKBase base = (SDKBase) cls.getDeclaredConstructor().newInstance();
                        HLLog.i(TAG, "loadSDKs() getSdkID:" + base.getSdkID());
                        String sdkId = object.getString("sdk_id");
                        // An entry whose sdk_id differs from the class's getSdkID() is skipped
                        // before its onCreate runs, so it never receives lifecycle calls.
                        if (!base.getSdkID().equals(sdkId)) {
                            HLLog.e(TAG, "loadSDKs() sdk_id not equal");
                            continue;
                        }
                        base.onCreate(application, object.getString("extra"));
                        // A later entry with the same id replaces the earlier SDK in sdkIDMap, but
                        // both stay in their type group list.
                        sdkIDMap.put(sdkId, base);
                        // 相同类型的放到一起
                        String sdkType = object.getString("sdk_type");
                        // SDKs of type "common" can only be reached by id through callFunction;
                        // every other type is also added to its group for callGroup.
                        if (!"common".equals(sdkType)) {
                            CopyOnWriteArrayList<SDKBase> temp = moduleMap.get(sdkType);
                            if (temp == null) {
                                temp = new CopyOnWriteArrayList<>();
                                moduleMap.put(sdkType, temp);
                            }
                            temp.add(base);
                        }
                    } catch (Exception e) {
                        HLLog.e(TAG, "loadSDKs() reflect error:" + e.getLocalizedMessage());
                    }
                }
            }
        } catch (JSONException e) {
            HLLog.e(TAG, "loadSDKs() json error:" + e.getLocalizedMessage());
        }
    }

    public void onStart(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onStart() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onStop() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onStop(activity);
        }
    }

    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onResume() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onResume(activity);
        }
        // The host is notified only after every SDK has handled the resume, and not at all when no
        // SDK is loaded.
        CallbackManager.getInstance().callback("base", "onResume", VALVOLIAConstant.SUCCESS, "", "");
    }

    public void onPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onPause() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onPause(activity);
        }
        CallbackManager.getInstance().callback("base", "onPause", VALVOLIAConstant.SUCCESS, "", "");

    }

    public void onRestart(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onRestart() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onDestroy() sdkList is null or empty");
            return;
        }
        // HLBase.onDestroy runs before the SDKs' onDestroy, and is skipped entirely when no SDK is
        // loaded.
        HLBase.onDestroy();
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onActivityResult() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null) {
            return;
        }
        if (sdkIDMap.isEmpty()) {
            HLLog.w(TAG, "onRequestPermissionsResult() sdkList is null or empty");
            return;
        }
        for (SDKBase sdk : sdkIDMap.values()) {
            sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * A null or unknown sdkID still reaches ClassUtils.invoke, with a null target; the return
     * value comes from that call.
     */
    public Object callFunction(String sdkID, String funcName, Map<String, String> map) {
        SDKBase sdk = null;
        if (sdkID != null) {
            sdk = sdkIDMap.get(sdkID);
        }
        return ClassUtils.invoke(sdk, sdkID, funcName, map);
    }

    /**
     * 对同一类型（组）的所有 SDK 调用同名方法
     *
     * @param sdkId    组 ID（sdk_type）
     * @param funcName 方法名
     */
    public void callGroup(String sdkId, String funcName, Map<String, String> map) {
        HLLog.i(TAG, "callGroup groupId ---->" + sdkId + " funcName ----> " + funcName);
        // A null id or function name is reported to the listener with an empty SDK id and
        // CODE_INVOKE_NO_OBJECT. An unknown or empty group returns without any callback.
        if (sdkId == null || funcName == null) {
            CallbackManager.getInstance().callback("", funcName, VALVOLIAConstant.CODE_INVOKE_NO_OBJECT, "groupId or funcName is null, invoke failed", null);
            return;
        }
        CopyOnWriteArrayList<SDKBase> sdkList = moduleMap.get(sdkId);
        if (sdkList == null || sdkList.isEmpty()) {
            return;
        }
        // CopyOnWriteArrayList iterates over a snapshot, so SDKs added to the group during the
        // loop are not called.
        for (SDKBase sdk : sdkList) {
            sdk.callOtherFunction(funcName, map);
        }
    }

    // 打开web 页面
    public void openUrl(String url, String options) {
        HLLog.i(TAG, "openUrl:" + url);
        // Needs init to have stored the activity; a null or empty URL is logged and ignored.
        if (mActivity == null || url == null || "".equals(url)) {
            HLLog.e(TAG, "openUrl() url or activity is null");
            return;
        }
        WebManager.getInstance().load(mActivity, url, options);
    }

    public void openBrowser(String url) {
        HLLog.i(TAG, "openBrowser:" + url);
        if (mActivity == null || url == null || "".equals(url)) {
            HLLog.e(TAG, "openBrowser() url or activity is null");
            return;
        }
        // Any failure to start the view activity, such as no app able to handle the URI, is logged
        // and not reported to the host.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            HLLog.e(TAG, "openBrowser() error:" + e.getLocalizedMessage());
        }
    }

}
