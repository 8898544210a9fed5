// Stand-in for ByteDance's ad conversion SDK (an ad service, not rebuilt here): what BDConvert
// tells the app about its init and about each event it sends.
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onInitSuccess();

    void onInitFailure(int code, Throwable throwable);

    void onEventSendSuccess(String eventName, String params);

    void onEventSendFailure(String eventName, int code, String params, Throwable throwable);

    void onOtherError(int code, Throwable throwable);
}
