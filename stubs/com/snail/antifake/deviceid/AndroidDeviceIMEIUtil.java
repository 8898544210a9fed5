// Stand-in for the antifake device-check library (not rebuilt here): judges "emulator" from this
// device's Build fields, by the names that emulator images (generic, goldfish, ranchu, sdk,
// Genymotion, VirtualBox) put there.
package com.snail.antifake.deviceid;

import android.content.Context;
import android.os.Build;

public class AndroidDeviceIMEIUtil {

    private AndroidDeviceIMEIUtil() {
    }

    public static boolean isRunOnEmulator(Context context) {
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        String model = lower(Build.MODEL);
        return lower(Build.FINGERPRINT).startsWith("generic")
                || lower(Build.FINGERPRINT).contains("emulator")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || product.equals("sdk") || product.startsWith("sdk_") || product.contains("_sdk")
                || product.contains("emulator") || product.contains("vbox86p")
                || model.contains("emulator") || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.ROOT);
    }
}
