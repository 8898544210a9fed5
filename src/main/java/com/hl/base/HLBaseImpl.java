/*
 * Holds the process-wide application context and current activity in one static instance, reached
 * through HLBase.
 */
package com.hl.base;

import android.app.Activity;
import android.content.Context;

import com.hl.base.utils.HLLog;

public class HLBaseImpl {

    /**
     * Package-private, so other code reaches it only through HLBase.
     */
    static final HLBaseImpl sdk = new HLBaseImpl();

    private Context mAppContext;
    private Activity mActivity;
    private boolean isAppInForeground = true;

    void setAppContext(Context context) {

        mAppContext = context;

    }

    Context getAppContext() {
        // With no context set, the activity's application context is taken and cached, so later
        // calls still return it after the activity is cleared.
        if (mAppContext == null && mActivity != null) {
            mAppContext = mActivity.getApplicationContext();
        }
        return mAppContext;
    }

    /**
     * The flag starts true and no method here changes it.
     */
    Boolean isAppInForeground() {
        HLLog.i(HLBaseImpl.class, "isAppInForeground:" + isAppInForeground);
        return isAppInForeground;
    }


    void setActivity(Activity currActivity) {
        mActivity = currActivity;
    }

    Activity getActivity() {
        return mActivity;
    }

    boolean isActivityAvailable() {
        // An activity that is finishing or destroyed counts as unavailable even while it is still
        // stored.
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    void clearActivity() {
        mActivity = null;
    }

}
