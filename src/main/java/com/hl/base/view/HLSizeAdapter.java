package com.hl.base.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes given in design pixels (the UI project's canvas, e.g. 1332x750) to pixels of this
 * screen. The scale fits the whole design canvas on the screen: it is the smaller of screen width /
 * design width and screen height / design height. The screen size is read when the adapter is
 * obtained, so a view keeps the scale it was built with.
 */
public final class HLSizeAdapter {

    private final float scale;
    private final int screenWidth;
    private final int screenHeight;

    private HLSizeAdapter(int designWidth, int designHeight) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scale = Math.min(screenWidth / (float) designWidth, screenHeight / (float) designHeight);
    }

    /**
     * Adapter for a design canvas of designWidth x designHeight on the current screen.
     */
    public static HLSizeAdapter obtain(int designWidth, int designHeight) {
        return new HLSizeAdapter(designWidth, designHeight);
    }

    /**
     * Screen pixels per design pixel.
     */
    public float realScale() {
        return scale;
    }

    /**
     * Design pixels to screen pixels, rounded.
     */
    public int realSize(float designPx) {
        return Math.round(designPx * scale);
    }

    /**
     * Design pixels to screen pixels, unrounded (text sizes).
     */
    public float realSizeF(float designPx) {
        return designPx * scale;
    }

    /**
     * Screen width in design pixels.
     */
    public int scWidth() {
        return Math.round(screenWidth / scale);
    }

    /**
     * Screen height in design pixels.
     */
    public int scHeight() {
        return Math.round(screenHeight / scale);
    }
}
