/*
 * Makes a one-shot vibration of a given length through the system Vibrator service, using the
 * application context held by VALVOLIAProxy.
 */
package com.valvolia.core;

import android.Manifest;
import android.app.Service;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.hl.base.utils.HLLog;

public class VALVOLIAHardWareTool {

    /**
     * Returns silently without the VIBRATE permission or on devices without a vibrator. Needs the
     * application context set via VALVOLIAProxy.attachBase.
     */
    public static void vibrate(long milliseconds){
        HLLog.e("VALVOLIAHardWareTool", "vibrate");
        int hasVibratePermission = ContextCompat.checkSelfPermission(VALVOLIAProxy.getInstance().getApplicationContext(), Manifest.permission.VIBRATE);
        // VIBRATE is a normal permission granted at install, so this check fails only when the
        // host manifest does not declare it.
        boolean granted = hasVibratePermission == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            HLLog.e("VALVOLIAHardWareTool", "nopermission");
            return;
        }

        Vibrator vibrator = (Vibrator) VALVOLIAProxy.getInstance().getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void vibrate(){
        vibrate(500);
    }
}
