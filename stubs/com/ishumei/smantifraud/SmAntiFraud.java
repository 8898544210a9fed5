// Stand-in for ShuMei's device fingerprint SDK (its id server can't be had, not rebuilt here):
// derives a stable device id from this device's identifiers and the configured organization and
// reports it to the registered callback, or reports an error code when it can't.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmAntiFraud {

    private static final String TAG = "SmAntiFraud";

    /** Reported when the option names no organization: the id is scoped by it. */
    private static final int ERROR_NO_ORGANIZATION = -2;

    private static IServerSmidCallback sCallback;

    private static String sDeviceId = "";

    /**
     * Settings for create. Only the organization shapes the id here; the others address the id
     * server, which is not had, so they keep nothing.
     */
    public static class SmOption {
        private String organization;

        public void setUrl(String url) {
        }

        public void setConfUrl(String confUrl) {
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
        }

        public void setPublicKey(String publicKey) {
        }

        public void setArea(String area) {
        }

        public void setUsingHttps(boolean usingHttps) {
        }
    }

    /** Receives the id once create has derived it, or the error code when it could not. */
    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int code);
    }

    /** The callback replaces any registered before; create reports to the one registered last. */
    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sCallback = callback;
    }

    /** The id of the last successful create, "" before one or after a failed one. */
    public static String getDeviceId() {
        return sDeviceId;
    }

    /**
     * Derives the id (SHA-256 hex of organization, ANDROID_ID and the build's maker, model and
     * fingerprint) and reports it to the callback before returning. Returns false when it reported
     * an error instead.
     */
    public static boolean create(Context context, SmOption option) {
        sDeviceId = "";
        if (option.organization == null || option.organization.isEmpty()) {
            Log.w(TAG, "create failed: no organization");
            if (sCallback != null) {
                sCallback.onError(ERROR_NO_ORGANIZATION);
            }
            return false;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = option.organization + "|" + androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL
                + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            sDeviceId = String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (sCallback != null) {
            sCallback.onSuccess(sDeviceId);
        }
        return true;
    }
}
