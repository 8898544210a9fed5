package com.belritor.acore;

import com.hl.base.utils.HLLog;

public class ACore {
    /**
     * Set only if the native library loaded. While false, every method returns early, and decrypt
     * returns null.
     */
    private static boolean isInit = false;
    static {
        try{
            System.loadLibrary("acored");
            isInit = true;
        }catch (Throwable e) {
            HLLog.e(ACore.class, e.getLocalizedMessage());
            isInit = false;
        }
    }

    public static void init() {
        if (!isInit) return;
        try {
            exec(0, null);
        } catch (Throwable e) {
            HLLog.e(ACore.class, "init() error:" + e.getLocalizedMessage());
        }
    }
    public static void execCode(byte[] encode) {
        if (!isInit) return;
        // Unlike init(), this call does not catch errors from the native side, so they reach the
        // caller.
        exec(1, encode);
    }
    public static void setUpload(Class<?> upload) {
        if (!isInit) return;
        exec(2, upload);
    }
    public static byte[] decrypt(byte[] input) {
        if (!isInit) return null;
        byte[] dec = (byte[]) exec(3, input);
        return dec;
    }

    public static native Object exec(int what, Object param);
}
