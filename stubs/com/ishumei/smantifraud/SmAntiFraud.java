// Stand-in for ShuMei's device fingerprint SDK (its id server can't be had, not rebuilt here):
// derives a stable device id from this device's identifiers and the configured organization and
// reports it to the registered callback, or reports an error code when it can't.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmAntiFraud {

    private static final String TAG = "SmAntiFraud";

    /** Reported when create gets no context or option. */
    private static final int ERROR_NO_CONTEXT = -1;
    /** Reported when the option names no organization: the id is scoped by it. */
    private static final int ERROR_NO_ORGANIZATION = -2;

    private static IServerSmidCallback sCallback;

    private static String sDeviceId = "";

    /**
     * Settings for create. Only the organization shapes the id here; url, confUrl, appId,
     * publicKey, area and usingHttps address the id server, which is not had, so they are logged.
     */
    public static class SmOption {
        private String url;
        private String confUrl;
        private String organization;
        private String appId;
        private String publicKey;
        private String area;
        private boolean usingHttps;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setConfUrl(String confUrl) {
            this.confUrl = confUrl;
        }

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setUsingHttps(boolean usingHttps) {
            this.usingHttps = usingHttps;
        }

        @Override
        public String toString() {
            return "url=" + url + " confUrl=" + confUrl + " organization=" + organization + " appId=" + appId
                    + " area=" + area + " https=" + usingHttps + " publicKey set=" + (publicKey != null && !publicKey.isEmpty());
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
     * Derives the id (SHA-256 of organization, ANDROID_ID and the build's maker, model and
     * fingerprint) and reports it to the callback before returning. Returns false when it reported
     * an error instead.
     */
    public static boolean create(Context context, SmOption option) {
        Log.i(TAG, "create " + option);
        sDeviceId = "";
        if (context == null || option == null) {
            return fail(ERROR_NO_CONTEXT);
        }
        if (option.organization == null || option.organization.isEmpty()) {
            return fail(ERROR_NO_ORGANIZATION);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = option.organization + "|" + androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL
                + "|" + Build.FINGERPRINT;
        sDeviceId = sha256(source);
        if (sCallback != null) {
            sCallback.onSuccess(sDeviceId);
        }
        return true;
    }

    private static boolean fail(int code) {
        Log.w(TAG, "create failed: " + code);
        if (sCallback != null) {
            sCallback.onError(code);
        }
        return false;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
