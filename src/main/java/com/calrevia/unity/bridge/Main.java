package com.calrevia.unity.bridge;

import android.content.Intent;
import android.os.Bundle;

import com.hl.base.utils.HLLog;
import com.hl.base.view.HLViewManager;
import com.valvolia.core.VALVOLIAProxy;
import com.valvolia.core.HLTools;
import com.valvolia.core.define.VALVOLIAListener;
import com.valvolia.core.utils.StringUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that passes its lifecycle events to VALVOLIAProxy and turns JSON-string arguments into
 * maps for SDK calls.
 */
public class Main extends UnityPlayerActivity {

    private static final String TAG = "Main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //================SDK初始化和各种回调================

    public void VALVOLIAInit(final String callback, final String initData) {
        // 回调必须在初始化前进行注册，用于捕获初始化的错误信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener goes in with the same init call, so errors raised during init
                // already reach Unity. The callback argument names the GameObject that receives
                // OnVALVOLIACallback.
                VALVOLIAProxy.getInstance().init(Main.this, initData, new VALVOLIAListener() {
                    @Override
                    public void callback(String sdkId, String funcName, String data) {
                        HLLog.i(TAG, " callback module:" + sdkId + " funcName:" + funcName + " data:" + data);
                        // Every SDK event reaches Unity as one JSON string. If building that
                        // string fails, Unity gets an empty string.
                        UnityPlayer.UnitySendMessage(callback, "OnVALVOLIACallback", toJson(sdkId, funcName, data));
                    }
                });
            }
        });
    }

    /**
     * A null sdkId or funcName becomes an empty string. A null data makes JSONObject.put drop the
     * key, so receivers must treat data as optional.
     */
    private String toJson(String module, String funcName, String data) {
        JSONObject innerJson = new JSONObject();
        try {
            innerJson.put("sdkId", module == null? "": module);
            innerJson.put("funcName", funcName == null? "": funcName);
            innerJson.put("data", data);
        } catch (Exception ex) {
            HLLog.e("JSONERROR", ex.toString());
            return "";
        }
        return innerJson.toString();
    }
    //================SDK相关接口================

    /**
     * @param data 参数必须是Map<string, string>对象的Json格式的字符串
     */
    public void call(String module, String func, String data) {
        HLLog.i(TAG, "call() module: " + module + " func: " + func + "parameters: " + data);

        // Missing, empty or literal "null"/"NULL" data becomes an empty map, so the SDK gets no
        // null map from this path.
        Map<String, String> map = (notEmpty(data) ? StringUtils.jsonStrToMap(data) : new HashMap<String, String>());
        VALVOLIAProxy.getInstance().callFunction(module, func, map);
    }

    /**
     * @param data 参数必须是Map<string, string>对象的Json格式的字符串
     */
    public void callGroup(String module, String func, String data) {
        HLLog.i(TAG, "call() module: " + module + " func: " + func + "parameters: " + data);

        Map<String, String> map = (notEmpty(data) ? StringUtils.jsonStrToMap(data): new HashMap<String, String>());
        VALVOLIAProxy.getInstance().callGroup(module, func, map);
    }

    /**
     * @param data 参数必须是Map<string, string>对象的Json格式的字符串
     */
    public boolean callBool(String module, String func, String data) {
        HLLog.i(TAG, "callBool() module: " + module + " func: " + func + "parameters: " + data);

        Map<String, String> map = (notEmpty(data) ?StringUtils.jsonStrToMap(data): new HashMap<String, String>());
        return callBool(module, func, map);
    }

    /**
     * A null result gives false and a Boolean is returned as is. Anything else goes through
     * parseBoolean, which is true only for "true" in any case, so "1" gives false.
     */
    private boolean callBool(String module, String func, Map<String, String> data) {
        //执行SDK请求
        Object rs = VALVOLIAProxy.getInstance().callFunction(module, func, data);
        if (rs == null)
            return false;
        if (rs instanceof  Boolean)
            return (Boolean) rs;

        boolean re = false;
        try {
            re = Boolean.parseBoolean(rs.toString());
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * @param data 参数必须是Map<string, string>对象的Json格式的字符串
     */
    public String callString(String module, String func, String data) {
        HLLog.i(TAG, "callString() module: " + module + " func: " + func + "parameters: " + data);

        Map<String, String> map = (notEmpty(data) ? StringUtils.jsonStrToMap(data): new HashMap<String, String>());
        return callString(module, func, map);
    }


    /**
     * A null result becomes an empty string, so callers cannot tell a missing value from an empty
     * one.
     */
    private String callString(String module, String func, Map<String, String> data) {
        //执行SDK请求
        Object rs = VALVOLIAProxy.getInstance().callFunction(module, func, data);
        if (rs == null)
            return "";
        String re = "";
        try {
            re = rs.toString();
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * @param data 参数必须是Map<string, string>对象的Json格式的字符串
     */
    public int callInt(String module, String func, String data) {
        HLLog.i(TAG, " callInt() module: " + module + " func: " + func + "parameters: " + data);
        Map<String, String> map = (notEmpty(data) ? StringUtils.jsonStrToMap(data): new HashMap<String, String>());
        return callInt(module, func, map);
    }

    /**
     * Null and unparsable results both return 0, e.g. "12.5" or "abc". Numbers outside int range,
     * such as "3000000000", also give 0.
     */
    public int callInt(String module, String func, Map<String, String> data) {
        //执行SDK请求
        Object rs = VALVOLIAProxy.getInstance().callFunction(module, func, data);
        if (rs == null)
            return 0;
        if (rs instanceof Integer)
            return (Integer) rs;

        int re = 0;
        try {
            re = Integer.parseInt(rs.toString());
        } catch (Exception e) {
        }
        return re;
    }

    /**
     * Only the exact spellings "null" and "NULL" count as missing. "Null" or whitespace-only
     * strings pass through to the JSON parser.
     */
    private boolean notEmpty(String value) {
        return  value != null && !value.equals("null") && !value.equals("NULL")&& !"".equals(value);
    }
    //================SDK生命周期方法================

    @Override
    protected void onStart() {
        super.onStart();
        VALVOLIAProxy.getInstance().onStart(this);
    }

    @Override
    public void onBackPressed() {
        // A shown SDK view (payment panel, agreement dialog) takes the back key first.
        if (!HLViewManager.isConsumeBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each hook runs the activity's own handling first, then hands the same event to the SDK.
        VALVOLIAProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VALVOLIAProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VALVOLIAProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VALVOLIAProxy.getInstance().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VALVOLIAProxy.getInstance().onNewIntent(this, intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        VALVOLIAProxy.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VALVOLIAProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VALVOLIAProxy.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //================SDKTools================
    public String md5(String s) {
        return HLTools.getInstance().md5(s);
    }

    public byte[] base64Decode(String s) {
        return HLTools.getInstance().base64Decode(s);
    }

    public String base64Encode(byte[] b) {
        return HLTools.getInstance().base64Encode(b);
    }

    public String readAssets(String path) {
        return HLTools.getInstance().readAssets(path);
    }

    public String readFile(String path) {
        return HLTools.getInstance().readFile(path);
    }

    public void saveFile(String path, String info) {
        HLTools.getInstance().saveFile(path, info);
    }

    @Deprecated
    public void saveUserDefaults(String key, String value) {
        HLTools.getInstance().saveUserDefaults(key, value);
    }

    @Deprecated
    public String getUserDefaults(String key, String defaultValue) {
        return HLTools.getInstance().getUserDefaults(key, defaultValue);
    }

}
