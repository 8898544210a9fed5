/*
 * Converts between dp and pixels with the display density and reads the screen size in pixels, for
 * BaseUIConfig to size the auth dialog in dp.
 */
package com.valvolia.impl.aliphoneauth;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils{

    /**
     * Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28 px; if the density can't be read, the dp value comes back unscaled.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        }catch (Exception e){
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse: 1080 px at density 2.75 gives 392.7 + 0.5, cast to 393 dp.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        }catch (Exception e){
            return (int) pxValue;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getPhoneWidthPixels(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the fresh metrics stay unfilled, so the size reads 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }
}
