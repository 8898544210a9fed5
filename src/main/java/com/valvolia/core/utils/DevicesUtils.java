/*
 * Static helpers that read device, locale, network, package and display facts from Android system
 * services, plus file helpers for media URIs and an app cache folder. Most methods query the
 * system on each call and keep no state between calls. MAC lookup tries the Java NetworkInterface
 * API first and falls back to WifiManager, gated by a reflective permission check.
 * GooglePayCountryCode is the key under which a country code is read from HLTools user defaults.
 */
package com.valvolia.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.hl.base.utils.HLLog;
import com.valvolia.core.HLTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 获取设备信息的状态
 */
public final class DevicesUtils {

    /**
     * This is the key that getGooglePayCountryCode passes to HLTools user defaults.
     */
    public static String GooglePayCountryCode = "CountryCode";

    private DevicesUtils() {
        // Throwing here means the class cannot be instantiated, not even through a reflective
        // constructor call.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取SDK版本
     * getSdkVersion
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取厂商
     * getManufacturer
     *
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     * Model
     *
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取语言
     *
     * @return 获取系统语言(如果语言是zh，并且国家是中国或者新加坡，返回zh-cn,其他情况返回zh-tw)
     */
    public static String getLanguage() {
        // Worked cases: locale zh_CN or zh_SG returns "zh-cn"; zh_TW, zh_HK, or zh with an empty
        // country returns "zh-tw"; en_US returns plain "en". Languages other than zh are returned
        // as the bare language code.
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            String country = DevicesUtils.getCountry();
            // Locale country codes are upper case, so lower-casing them lets the switch match "cn"
            // and "sg".
            country = country.toLowerCase();
            switch (country) {
                case "cn":
                case "sg":
                    language = "zh-cn";
                    break;
                default:
                    language = "zh-tw";
                    break;
            }
        }
        return language;
    }

    /**
     * 获取国家
     *
     * @return 获取系统国家
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAndroidID(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取设备ID
     *
     * @return 获取设备ID
     */
    public static String getDeviceID(Context context) {
        // ANDROID_ID and Build.SERIAL are joined by string concatenation, so a null part becomes
        // the text "null".
        String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID) + Build.SERIAL;
        // The MD5 of the combined string is returned when non-empty; otherwise the raw
        // concatenation is returned.
        String md5 = StringUtils.getMD5(deviceId);
        if (!TextUtils.isEmpty(md5)) {
            deviceId = md5;
        }
        return deviceId;
    }

    /**
     * 获取网络状态
     *
     * @return 获取网络状态
     */
    public static String getNetworkState(Context context) {
        // The result is "" when there is no connectivity service, no active available network, or
        // neither Wi-Fi nor mobile is connected or connecting.
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectManager == null) {
            return "";
        }
        NetworkInfo info = connectManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            String name = "";
            // Wi-Fi is checked before mobile, so a device on both reports "WIFI".
            NetworkInfo infoWifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (infoWifi != null) {
                NetworkInfo.State state = infoWifi.getState();
                // A CONNECTING state counts the same as CONNECTED here.
                if (state != null &&(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                    name = "WIFI";
                    return name;
                }
            }

            NetworkInfo infoMobile = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infoMobile != null) {
                NetworkInfo.State state = infoMobile.getState();
                String subName =infoMobile.getSubtypeName();
                if (state != null &&(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                    // The generation comes from the subtype of the active network (info), while
                    // subName for the fallback comes from the mobile NetworkInfo.
                    int netType = info.getSubtype();
                    switch (netType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            name = "2G";
                            return name;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            name = "3G";
                            return name;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            name = "4G";
                            return name;
                        default:
                            // Subtypes not listed above land here; a subtype name of TD-SCDMA,
                            // WCDMA or CDMA2000, in any case, maps to "3G", and any other name to
                            // "MOBILE".
                            if (subName.equalsIgnoreCase("TD-SCDMA")
                                    || subName.equalsIgnoreCase("WCDMA")
                                    || subName.equalsIgnoreCase("CDMA2000")) {
                                name = "3G";
                                return name;
                            } else {
                                name = "MOBILE";
                            }
                            return name;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取运营商名称
     *
     * @return operatorName
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty SIM operator name is returned as the literal string "null" rather than "".
        return "".equals(tManager.getSimOperatorName()) ? "null" : tManager.getSimOperatorName();
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 像素比
     */
    public static String getRatio(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width comes first, as in "1080*2160"; these are the app's display metrics, which may be
        // smaller than the figures from getRealRatio.
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    /**
     * 获取真实屏幕分辨率
     *
     * @return 像素比
     */
    public static String getRealRatio(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full physical display size, including areas such as a
        // navigation bar.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取包名
     *
     * @return packageName
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 是否有某个app
     *
     * @param packageName 包名
     * @return true-有,false-没有这个app
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept
                // their data; any NameNotFoundException is taken to mean the app is absent.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                HLLog.i(DevicesUtils.class, "checkApkExist" + info.toString());
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                HLLog.e(DevicesUtils.class, "checkApkExist()" + e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * 根据Uri取得实际路径
     */
    public static String getRealFilePath(Context context, final Uri fileUri) {
        if (null == fileUri) {
            return null;
        }
        final String scheme = fileUri.getScheme();
        String data = null;
        // No scheme or the file scheme gives the URI path directly; the content scheme queries the
        // DATA column; any other scheme leaves the result null.
        if (scheme == null) {
            data = fileUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = fileUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the first row is read; if the provider has no DATA column, the index is -1 and
            // the result stays null.
            Cursor cursor = context.getContentResolver().query(fileUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        HLLog.i(DevicesUtils.class, "uri:" + fileUri.toString() + " getRealFilePath:" + data);
        return data;
    }

    /**
     * 删除系统相册图片
     */
    public static void deleteMediaImage(Context context, Uri fileUri) {
        // The image path is resolved first; if no path can be found the method returns without
        // deleting anything.
        String imgPath = DevicesUtils.getRealFilePath(context, fileUri);
        if (null == imgPath) {
            return;
        }
        boolean res = false;
        ContentResolver contentResolver = context.getContentResolver();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // This selection matches MediaStore image rows whose DATA value equals the exact file
        // path.
        String selectionClause = MediaStore.Files.FileColumns.DATA
                + "=?";
        Cursor cursor = MediaStore.Images.Media.query(contentResolver, baseUri, new String[]{MediaStore.MediaColumns._ID}, selectionClause, new String[]{imgPath}, null);
        // If a matching row exists it is deleted through the resolver, and success means exactly
        // one row was deleted; if no row exists, the file is deleted directly from disk instead.
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            int count = context.getContentResolver().delete(deleteUri, null, null);
            if (count == 1) {
                res = true;
            } else {
                res = false;
            }
        } else {
            File file = new File(imgPath);
            res = file.delete();
        }
        // The cursor is closed after either branch, and null is checked because the query may have
        // returned none.
        if (cursor != null) cursor.close();
        HLLog.i(DevicesUtils.class, "--deleteMediaImage--imgPath:" + imgPath + "--result:" + res);
    }

    /**
     * 保存图片至cache
     */
    public static Uri saveFileToExtCache(Activity act, String fileName, byte[] data) {
        // This overload returns a FileProvider content URI rather than a file URI.
        return saveFileToExtCache(act,fileName,data,true);
    }

    /**
     * 保存图片至cache
     *
     * @param isFileProvider 是否使用fileprovider的策略
     */
    public static Uri saveFileToExtCache(Activity act, String fileName, byte[] data, boolean isFileProvider) {
        HLLog.i(DevicesUtils.class, "saveFileToExtCache fileName:" + fileName);
        // Files go under the external cache in a "calrevia" folder.
        String path = act.getExternalCacheDir().getAbsolutePath() + "/calrevia/";
        //目录
        File fileDir = new File(path);
        //删除所有存在的内容
        if(fileDir.exists()){
            // Every regular file in the folder is deleted before the new one is written, so only
            // the latest saved file remains; subfolders are left alone.
            for(File file : fileDir.listFiles()){
                if(file.isFile()){
                    file.delete();
                }
            }
        }else{
            // mkdir creates only this last folder; its parent is the external cache directory.
            fileDir.mkdir();
        }
        //保存文件
        try (FileOutputStream pic = new FileOutputStream(path + fileName)) {
            // The bytes are fully written before any URI is built, so the URI always points to a
            // complete file.
            pic.write(data);
            if(isFileProvider){
                // The authority is the package name plus ".calrevia.fileprovider". It must match a
                // FileProvider declared for a path covering this folder. Otherwise getUriForFile
                // throws IllegalArgumentException, which is caught below, and null is returned.
                return FileProvider.getUriForFile(act, act.getPackageName() + ".calrevia.fileprovider", new File(path + fileName));
            }else {
                // This path returns a plain file URI built from the same absolute path.
                return Uri.fromFile(new File(path + fileName));
            }
        }  catch (FileNotFoundException e) {
            HLLog.e(DevicesUtils.class, "saveFileToExtCache FileNotFoundException :" + e);
        } catch (IOException e) {
            HLLog.e(DevicesUtils.class, "saveFileToExtCache IOException :" + e);
        } catch (Exception e) {
            HLLog.e(DevicesUtils.class, "saveFileToExtCache Exception :" + e);
        }
        // This null return is reached after any write or URI failure has been caught and logged.
        return null;
    }

    /**
     * hiddenKeyboard
     *
     * @param act 隐藏软键盘
     */
    public static void hideKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The decor view's window token is used, so the keyboard is hidden no matter which
            // view has focus.
            imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 获取版本名
     *
     * @return versionName
     */
    public static String getVersionName(Activity activity) {
        // If the package lookup fails, the result is "".
        String versionName = "";
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = p.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HLLog.e(DevicesUtils.class, "getVersionName error", e);
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @return versionCode
     */
    public static int getVersionCode(Activity activity) {
        // If the package lookup fails, the result is -1; it reads the int versionCode field.
        int versionCode = -1;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = p.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            HLLog.e(DevicesUtils.class, "getVersionCode error", e);
        }
        return versionCode;
    }

    /**
     * 判断网络是否连接
     *
     * @return true:连接或无法判断;false:未连接
     */
    public static boolean isNetWorkAvailable(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Returns false when there is no active network or it is not available; any exception
            // returns true, so "unknown" is treated as connected.
            return networkInfo != null && networkInfo.isAvailable();
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * 1.get mac address from java api
     * 2.read mac form system interface
     */
    public static String getMacAddress(Context context) {
        // A null context returns ""; otherwise the NetworkInterface lookup runs first, and
        // WifiManager is used only if that gives an empty result.
        if (context == null) return "";
        String result = getMacByJavaAPI();
        if (TextUtils.isEmpty(result)) {
            result = getMacBySystemInterface(context);
        }
        return result;
    }

    /**
     * 从系统网卡文件中读取mac地址
     */
    private static String getMacShell() {
        try {
            String[] macPaths = new String[]{
                    "/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"
            };
            // The paths are tried in order, and the first file that yields a non-null line wins;
            // errors on one path move on to the next.
            for (String macPath : macPaths) {
                try {
                    String result = readMac(macPath);
                    if (result != null) {
                        return result;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    private static String readMac(String path) {
        String result = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(new File(path));
            if (fileReader != null) {
                bufferedReader = new BufferedReader(fileReader, 1024);
                // Only the first line of the file is read; any error leaves the result null.
                result = bufferedReader.readLine();
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return result;
    }

    private static String getMacByJavaAPI() {
        String result = null;
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = netInterfaces.nextElement();
                if (netInterface != null) {
                    // The first interface named wlan0 or eth0 decides the result; if its hardware
                    // address is empty, null is returned without checking the other interface.
                    if ("wlan0".equals(netInterface.getName()) || "eth0".equals(netInterface.getName())) {
                        byte[] addr = netInterface.getHardwareAddress();
                        if (addr == null || addr.length == 0) {
                            return null;
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte b : addr) {
                            // Each byte becomes two upper-case hex digits and a colon, so bytes 0A
                            // and 1B build "0A:1B:"; the trailing colon is then removed, and
                            // lower-casing gives "0a:1b".
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        result = buf.toString().toLowerCase(Locale.getDefault());
                        break;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return result;
    }

    private static String getMacBySystemInterface(Context context) {
        if (context == null) return "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE the method logs and returns "" without asking WifiManager.
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    return info.getMacAddress();
                } else {
                    return "";
                }
            } else {
                HLLog.i(DevicesUtils.class, "Could not get mac address." + "[no permission android.permission.ACCESS_WIFI_STATE");
                return "";
            }
        } catch (Throwable e) {
            // Any failure, such as an error from the service, is logged, and the method ends by
            // returning "".
            HLLog.i(DevicesUtils.class, "Could not get mac address." + e.toString());
        }
        return "";
    }

    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        // 通过反射调用Context.checkSelfPermission
        try {
            // checkSelfPermission is looked up by reflection; any failure, such as the method not
            // existing, leaves the result false.
            Class clazz = Class.forName("android.content.Context");
            Method method = clazz.getMethod("checkSelfPermission", String.class);
            int rest = (Integer) method.invoke(context, permission);
            // Only PERMISSION_GRANTED counts as true.
            result = rest == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignore) {
        }
        return result;
    }

    /**
     * 获取webview的UserAgent
     *
     * @param context 上下文对象
     * @return UserAgent
     */
    public static String getUserAgentForWebView(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }


    /**
     * 获取googlepay 的国家码
     */
    public static String getGooglePayCountryCode() {
        // Returns "" when no country code has been stored under GooglePayCountryCode.
        return HLTools.getInstance().getUserDefaults(GooglePayCountryCode, "");
    }

    /**
     * 获取设备当前方向是否是竖屏
     *
     * @param context 上下文
     * @return 是否竖屏
     */
    public static boolean isOrientationPortrait(Context context){
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape or undefined orientation returns
        // false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
