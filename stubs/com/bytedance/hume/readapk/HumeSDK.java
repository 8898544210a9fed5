// Stand-in for ByteDance's Hume channel reader (part of an ad service, not rebuilt here): the
// real one reads a channel that ByteDance's packaging writes into the APK; no build here is
// packaged that way, so there is never such a channel and the answer is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }
}
