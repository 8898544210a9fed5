/*
 * Groups small helpers used across the SDK: string key-value storage in the shared preferences
 * table "hl_sdk4unity", MD5 and Base64 conversion, and reading or writing text files from assets
 * or internal storage. The storage and file calls take the application context from VALVOLIAProxy,
 * so VALVOLIAProxy.attachBase must run first. Before that, saveUserDefaults does nothing,
 * getUserDefaults returns the default, and readFile and saveFile log an error and return.
 */
package com.valvolia.core;

import android.text.TextUtils;
import android.util.Base64;

import com.hl.base.utils.HLLog;
import com.valvolia.core.utils.SharedPreferencesUtils;
import com.valvolia.core.utils.StringUtils;

public class HLTools {

    private final String TAG = "HLTools";

    private static final HLTools instance = new HLTools();

    /**
     * Preference file shared by saveUserDefaults and getUserDefaults; VALVOLIAConf keeps its
     * "ad_channel" entry here as well.
     */
    private String tableName = "hl_sdk4unity";

    public static HLTools getInstance() {
        return instance;
    }

    public void saveUserDefaults(String key, String value) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() == null) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferencesUtils.writeString(VALVOLIAProxy.getInstance().getApplicationContext(), tableName, key, value);
    }

    public String getUserDefaults(String key, String defValue) {
        if (VALVOLIAProxy.getInstance().getApplicationContext() == null) {
            return defValue;
        }
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        String value = SharedPreferencesUtils.readString(VALVOLIAProxy.getInstance().getApplicationContext(), tableName, key);
        // A stored empty string counts as missing, so getUserDefaults("k", "x") returns "x" both
        // when nothing was saved and when "" was saved.
        if (value == null || value.equals("")) {
            value = defValue;
        }
        return value;
    }

    //#region 通用工具方法
    public String md5(String text) {
        return StringUtils.getMD5(text);
    }

    public byte[] base64Decode(String base64Str) {
        // Null or empty input returns null rather than an empty array, so callers must check for
        // null.
        if (TextUtils.isEmpty(base64Str)) {
            return null;
        }
        return Base64.decode(base64Str, Base64.DEFAULT);
    }

    public String base64Encode(byte[] bytes) {
        try {
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            HLLog.e(TAG, e.getMessage());
            return "";
        }
    }

    public String readAssets(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return StringUtils.readFile2String(VALVOLIAProxy.getInstance().getApplicationContext(), fileName);
    }

    public String readFile(String fileName) {
        if (TextUtils.isEmpty(fileName) || VALVOLIAProxy.getInstance().getApplicationContext() == null) {
            HLLog.e(TAG, fileName + "is empty");
            return "";
        }
        return StringUtils.readFileFromInternalStorage(fileName, VALVOLIAProxy.getInstance().getApplicationContext());
    }

    public void saveFile(String fileName, String fileContent) {
        // Empty content is refused as well, so this method cannot create an empty file.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileContent) || VALVOLIAProxy.getInstance().getApplicationContext() == null) {
            HLLog.e(TAG, "fileName or content is empty");
            return;
        }
        StringUtils.writeFileToInternalStorage(fileName, fileContent, VALVOLIAProxy.getInstance().getApplicationContext());
    }
    //#endregion
}
