// Stand-in for ByteDance's ad conversion SDK (an ad service, not rebuilt here): lets the app
// supply the Android ID that BDConvert reports.
package com.bytedance.ads.convert.depend;

public interface CustomAndroidIDCallback {
    String get();
}
