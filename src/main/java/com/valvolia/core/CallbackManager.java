/*
 * Routes every result to the listener and logs it at info level on the way; when no listener is
 * registered the result is only logged as an error, so anything sent before registration is lost
 * rather than queued. initSuccess and initFail report under SDK id "base" and function name
 * "init", and VALVOLIAProxy.init registers the listener before calling either of them.
 */
package com.valvolia.core;

import com.hl.base.utils.HLLog;
import com.valvolia.core.define.VALVOLIAConstant;
import com.valvolia.core.define.VALVOLIAListener;
import com.valvolia.core.utils.StringUtils;

import org.json.JSONObject;

/**
 * Singleton that wraps each result as JSON with code, msg and data and forwards it to the one
 * listener set by VALVOLIAProxy.init.
 */
public class CallbackManager {

    private static final String TAG = "CallbackManager";

    private static final CallbackManager instance = new CallbackManager();

    public static CallbackManager getInstance() {
        return instance;
    }

    private VALVOLIAListener mListener;

    /**
     * Package-private, so only classes in com.valvolia.core, such as VALVOLIAProxy, can replace
     * the listener.
     */
    void setListener(VALVOLIAListener listener) {
        mListener = listener;
    }

    public void callback(String sdkID, String funcName, int code, String message, String data) {
        // A null data argument is reported exactly like an empty one.
        if (data == null) {
            data = "";
        }
        JSONObject result = new JSONObject();
        StringUtils.put(result, "code", code);
        StringUtils.put(result, "msg", message);
        StringUtils.put(result, "data", data);
        if (mListener != null) {
            HLLog.i(TAG, "callback() sdkId: " + sdkID + " funcName: " + funcName + " result: " + result);
            mListener.callback(sdkID, funcName, result.toString());
        } else {
            HLLog.e(TAG, "callback() listener is null ");
        }
    }

    public void initFail() {
        getInstance().callback("base", "init", VALVOLIAConstant.ERROR, "init fail", "");
    }

    public void initSuccess() {
        getInstance().callback("base", "init", VALVOLIAConstant.SUCCESS, "init success", "");
    }
}
