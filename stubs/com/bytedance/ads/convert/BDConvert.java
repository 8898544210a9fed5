// Stand-in for ByteDance's ad conversion SDK (an ad service, not rebuilt here): init logs the
// config and the app's Android ID and answers onInitSuccess; ConvertReportHelper reports events
// through it.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {

    private static final String TAG = "BDConvert";

    public static final BDConvert INSTANCE = new BDConvert();

    private volatile BDConvertConfig config;

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        String androidId = config.getCustomAndroidIDCallback() == null ? null : config.getCustomAndroidIDCallback().get();
        Log.i(TAG, "init " + config + ", androidId:" + androidId);
        if (config.getLifecycleCallback() != null) {
            config.getLifecycleCallback().onInitSuccess();
        }
    }

    /**
     * Logs the event as sent (there is no ad server) and answers onEventSendSuccess; before init
     * the event is logged as dropped.
     */
    public void send(String eventName, String params) {
        BDConvertConfig current = config;
        if (current == null) {
            Log.w(TAG, "event " + eventName + " dropped before init: " + params);
            return;
        }
        Log.i(TAG, "event " + eventName + " " + params);
        BDConvertLifecycleCallback callback = current.getLifecycleCallback();
        if (callback != null) {
            callback.onEventSendSuccess(eventName, params);
        }
    }
}
