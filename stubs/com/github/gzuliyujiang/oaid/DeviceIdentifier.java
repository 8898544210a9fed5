// Stand-in for the OAID library com.github.gzuliyujiang:oaid (not served by Maven Central) and the
// device's identifier service behind it: the service issues one anonymous device id in UUID form
// on the first request and keeps it until the app's data is cleared.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceIdentifier {

    private static final String SERVICE_STORE = "oaid_device_service";
    private static final String KEY_OAID = "oaid";

    private DeviceIdentifier() {
    }

    public static synchronized String getOAID(Context context) {
        SharedPreferences store = context.getApplicationContext().getSharedPreferences(SERVICE_STORE, Context.MODE_PRIVATE);
        String oaid = store.getString(KEY_OAID, "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            store.edit().putString(KEY_OAID, oaid).apply();
        }
        return oaid;
    }
}
