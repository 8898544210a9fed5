package com.calrevia.unity.bridge;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.valvolia.core.VALVOLIAProxy;

public class MainApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        int myuid = Process.myUid();
        // Isolated processes skip SDK setup, both here and in attachBaseContext.
        if (isIsolated(myuid)) {
            return;
        }
        VALVOLIAProxy.getInstance().onCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        int myuid = Process.myUid();
        if (isIsolated(myuid)) {
            return;
        }

        VALVOLIAProxy.getInstance().attachBase(base);
    }

    public static boolean isIsolated(int myuid) {
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            // 判断当前运行的进程是否为隔离进程
            return Process.isIsolated();
        }
        // Below API 28, modulo 100000 strips the per-user offset. For example, uid 1099001 gives
        // 99001, which counts as isolated.
        return myuid % 100000 >= 90000;
    }
}
