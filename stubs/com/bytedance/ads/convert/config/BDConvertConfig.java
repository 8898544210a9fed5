// Stand-in for ByteDance's ad conversion SDK (an ad service, not rebuilt here): the settings
// BDConvert.init takes; the switches are only logged, the two callbacks are used.
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;

public class BDConvertConfig {

    private boolean playSessionEnable;
    private boolean enableOAID;
    private boolean enableLog;
    private CustomAndroidIDCallback customAndroidIDCallback;
    private BDConvertLifecycleCallback lifecycleCallback;

    public void setPlaySessionEnable(boolean enable) {
        playSessionEnable = enable;
    }

    public void setEnableOAID(boolean enable) {
        enableOAID = enable;
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public void setCustomAndroidIDCallback(CustomAndroidIDCallback callback) {
        customAndroidIDCallback = callback;
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback callback) {
        lifecycleCallback = callback;
    }

    public CustomAndroidIDCallback getCustomAndroidIDCallback() {
        return customAndroidIDCallback;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    @Override
    public String toString() {
        return "playSession:" + playSessionEnable + ", oaid:" + enableOAID + ", log:" + enableLog;
    }
}
