/*
 * Decides whether a runtime permission can still be requested from the user and issues the request
 * on the activity held by VALVOLIAProxy. Each permission it asks for is recorded in the
 * "Permission" preference table.
 */
package com.valvolia.core;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valvolia.core.utils.SharedPreferencesUtils;

public class VALVOLIAPermissionManager {

    private static VALVOLIAPermissionManager instance;

    public static VALVOLIAPermissionManager getInstance() {
        if (instance == null) {
            synchronized (VALVOLIAPermissionManager.class) {
                if (instance == null) {
                    instance = new VALVOLIAPermissionManager();
                }
            }
        }
        return instance;
    }

    private static final String permissionTableName = "Permission";

    public boolean checkCanRequestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(VALVOLIAProxy.getInstance().getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (SharedPreferencesUtils.readBool(VALVOLIAProxy.getInstance().getApplicationContext(), permissionTableName, permission)) {
            return true;
        }

        // Only reached for permissions not yet requested through requestPermission. The platform
        // returns true for the rationale after the user has denied an earlier request, which makes
        // this method return false.
        return !ActivityCompat.shouldShowRequestPermissionRationale(VALVOLIAProxy.getInstance().getActivity(), permission);
    }

    public void requestPermission(String permission, int requestCode) {
        // The flag is written before the request, so from then on checkCanRequestPermission
        // returns true for this permission whatever the user answers.
        SharedPreferencesUtils.writeBool(VALVOLIAProxy.getInstance().getApplicationContext(), permissionTableName, permission, true);
        ActivityCompat
                .requestPermissions(
                        VALVOLIAProxy.getInstance().getActivity(),
                        new String[]{permission},
                        requestCode);
    }

}
