package com.hl.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL into an ImageView: the placeholder shows at once, the download and decoding
 * run on a background thread, and the bitmap (or the error image) is set on the UI thread.
 * Use: HLImage.with(ctx, url).placeholder(res).error(res).centerInside().into(imageView).
 */
public final class HLImage {
    private static final String TAG = "HLImage";
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private int placeholderRes;
    private int errorRes;
    private boolean centerInside;

    private HLImage(String url) {
        this.url = url;
    }

    public static HLImage with(Context ctx, String url) {
        return new HLImage(url);
    }

    public HLImage placeholder(int resId) {
        placeholderRes = resId;
        return this;
    }

    public HLImage error(int resId) {
        errorRes = resId;
        return this;
    }

    public HLImage centerInside() {
        centerInside = true;
        return this;
    }

    public void into(final ImageView iv) {
        if (centerInside) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        if (placeholderRes != 0) {
            iv.setImageResource(placeholderRes);
        }
        ThreadUtil.exec(() -> {
            final Bitmap bitmap = load();
            ThreadUtil.runOnUI(() -> {
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else if (errorRes != 0) {
                    iv.setImageResource(errorRes);
                }
            });
        });
    }

    /** The decoded image, or null when it can't be fetched or decoded. */
    private Bitmap load() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                HLLog.e(TAG, "load " + url + ": HTTP " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            HLLog.e(TAG, "load " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
