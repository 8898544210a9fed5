/*
 * Static front for the single HLBaseImpl instance, which holds the app context and the current
 * activity. setActivity ignores null, so the stored activity is cleared only by onDestroy.
 */
package com.hl.base;

import android.app.Activity;
import android.content.Context;

public class HLBase {

    public static void setAppContext(Context context) {
        HLBaseImpl.sdk.setAppContext(context);
    }

    public static Context getAppContext() {
        return HLBaseImpl.sdk.getAppContext();
    }

    public static void setActivity(Activity activity) {
        if (activity != null) {
            HLBaseImpl.sdk.setActivity(activity);
        }
    }

    public static Activity getActivity() {
        return HLBaseImpl.sdk.getActivity();
    }

    public static boolean isActivityAvailable() {
        return HLBaseImpl.sdk.isActivityAvailable();
    }

    public static void onDestroy() {
        HLBaseImpl.sdk.clearActivity();
    }

}
