package com.valvolia.core.utils.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.hl.base.utils.HLLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads the channel that walle wrote into the APK Signing Block of the installed APK.
 */
public final class WalleChannelReader {

    /** ID of walle's channel entry; its value is JSON such as {"channel":"huawei"}. */
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private WalleChannelReader() {
    }

    /**
     * Returns the channel of the APK this context runs from, or null when the context is null or
     * the APK carries no channel.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        String payload = PayloadReader.getString(new File(info.sourceDir), CHANNEL_BLOCK_ID);
        if (payload == null) {
            return null;
        }
        try {
            return new JSONObject(payload).optString(CHANNEL_KEY, null);
        } catch (JSONException e) {
            HLLog.w(WalleChannelReader.class, "bad channel payload: " + e.getMessage());
            return null;
        }
    }
}
