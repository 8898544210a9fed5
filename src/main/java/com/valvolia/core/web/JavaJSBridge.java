/*
 * Exposes methods to JavaScript running in a WebViewActivity page and relays page events to the
 * native side. Event methods wrap the page's payload in a JSON object with funcName and data
 * fields and pass it to CallbackManager under the CommonSDK OnRecieveJSCallback route; some then
 * close the hosting activity through closeWebView. The getters read string fields from the JSON
 * text held in WebManager's extInfo, so that text must be set before the page asks for it.
 */
package com.valvolia.core.web;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.hl.base.utils.HLLog;
import com.valvolia.core.CallbackManager;
import com.valvolia.core.VALVOLIAHardWareTool;
import com.valvolia.core.define.VALVOLIAConstant;

import org.json.JSONException;
import org.json.JSONObject;

final class JavaJSBridge {


    /**
     * Activity hosting the page; showToast uses it as the toast context, and closeWebView skips
     * closing when it is null.
     */
    private final WebViewActivity webViewActivity;
    private static String jsCallbackFuncName = "";

    JavaJSBridge(WebViewActivity webViewActivity){
        HLLog.i(JavaJSBridge.class,"JavaJSBridge init");
        this.webViewActivity = webViewActivity;
    }

    /**
     * Expects JSON such as {"type":"close","data":"confirm"}. Any type other than close (in any
     * letter case) is ignored silently, and a missing type is logged. Any parse error is caught
     * and logged, so no exception reaches the page.
     */
    @JavascriptInterface
    public void jsCall(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            if(jsonObject.has("type")) {
                String action = jsonObject.getString("type");
                //JS点击返回
                if("close".equalsIgnoreCase(action)) {
                    //如果有回掉内容
                    if(jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        JSONObject json = new JSONObject();
                        json.put("funcName", "barCodeAuthResult");
                        json.put("data", data);
                        // Only a confirm answer, in any letter case, makes the device vibrate, but
                        // every data value is still forwarded as a barCodeAuthResult callback.
                        if(data.equalsIgnoreCase("confirm")){
                            VALVOLIAHardWareTool.vibrate();
                        }
                        CallbackManager.getInstance().callback("CommonSDK","OnRecieveJSCallback",VALVOLIAConstant.SUCCESS,"",json.toString());
                    }
                    // A close request closes the page whether or not data was sent.
                    closeWebView();
                }
            }else {
                HLLog.e(JavaJSBridge.class,"jsCall() no type");
            }
        } catch (Exception e) {
            HLLog.e(JavaJSBridge.class,"jsCall() jsonError:" + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void writeLog(String log) {
        HLLog.i(JavaJSBridge.class,log);
    }

    @JavascriptInterface
    public void joymakerLogin(String jsonStr) {
        HLLog.i(JavaJSBridge.class,jsonStr);
        JSONObject json = new JSONObject();
        try {
            json.put("funcName", "joymakerLogin");
            json.put("data", jsonStr);
            CallbackManager.getInstance().callback("CommonSDK","OnRecieveJSCallback",VALVOLIAConstant.SUCCESS,"",json.toString());
        } catch (JSONException e) {
            HLLog.e(JavaJSBridge.class,"joymakerLogin() jsonError:" + e.getLocalizedMessage());
        }
        // Runs after the try block, so the page closes even when building the callback JSON fails.
        closeWebView();
    }

    /**
     * Reports the result like joymakerLogin but leaves the page open.
     */
    @JavascriptInterface
    public void logOffSuccess(String param) {
        HLLog.i(JavaJSBridge.class,"logOffSuccess:" + param);
        JSONObject json = new JSONObject();
        try {
            json.put("funcName", "logOffSuccess");
            json.put("data", param);
            CallbackManager.getInstance().callback("CommonSDK","OnRecieveJSCallback",VALVOLIAConstant.SUCCESS,"",json.toString());
        } catch (JSONException e) {
            HLLog.e(JavaJSBridge.class,"logOffSuccess() jsonError:" + e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void showToast(final String msg) {
        Toast.makeText(webViewActivity, msg, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void closeWebView() {
        if(webViewActivity!=null){
            webViewActivity.close(false);
        }
    }

    @JavascriptInterface
    public String getRoleInfo() {
        String roleInfo = "";
        try {
            // Empty extInfo is not valid JSON, and a missing getRoleInfo key also throws. Both
            // cases land in the catch, and an empty string is returned.
            JSONObject json = new JSONObject(WebManager.getInstance().getExtInfo());
            roleInfo = json.getString("getRoleInfo");
            if (roleInfo != null && !"".equals(roleInfo)) {
                HLLog.i(JavaJSBridge.class,"getRoleInfo:" + roleInfo);
                return roleInfo;
            }
        } catch (JSONException e) {
            HLLog.e(JavaJSBridge.class,"getRoleInfo() jsonError:" + e.getLocalizedMessage());
        }
        return "";
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        String deviceInfo = "";
        try {
            JSONObject json = new JSONObject(WebManager.getInstance().getExtInfo());
            deviceInfo = json.getString("getDeviceInfo");
            if (deviceInfo != null && !"".equals(deviceInfo)) {
                HLLog.i(JavaJSBridge.class,"getDeviceInfo:" + deviceInfo);
                return deviceInfo;
            }
        } catch (JSONException e) {
            HLLog.e(JavaJSBridge.class,"getDeviceInfo() jsonError:" + e.getLocalizedMessage());
        }
        return "";
    }
}
