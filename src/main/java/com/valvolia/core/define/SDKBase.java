/*
 * Base class for SDK plug-ins: every lifecycle, event and callOtherFunction hook is an empty
 * no-op, so a subclass overrides only what it needs. The protected helpers send results to the
 * CallbackManager singleton under the ID from getSdkID, and write logs tagged with the runtime
 * subclass. Subclasses therefore share one reporting path, and each is told apart by its class's
 * simple name.
 */
package com.valvolia.core.define;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.hl.base.utils.HLLog;
import com.valvolia.core.CallbackManager;

import java.util.Map;

public class SDKBase {

    /**
     * The ID is the simple name of the runtime subclass, so a subclass named FooSdk reports
     * "FooSdk"; renaming a subclass changes the ID that its callbacks carry.
     */
    public String getSdkID() {
        return this.getClass().getSimpleName();
    }

    // 初始化
    public void init(Activity act) {}

    //------------------------------------MD事件分发------------------------------------

    // ----------------------生命周期----------------------

    public void onStart(Activity activity){}

    public void onStop(Activity activity){};

    public void onDestroy(Activity activity){}

    public void onRestart(Activity activity){}

    /**
     * Unlike the other lifecycle hooks, this one receives the Application and a class name rather
     * than an Activity.
     */
    public void onCreate(Application application,String className) {}

    public void onNewIntent(Activity context, Intent intent){}


    // ----------------------生命周期----------------------

    // ----------------------事件拦截----------------------
    public void onPause(Activity activity){}

    public void onResume(Activity activity){}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent){}

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){}

    // ----------------------事件拦截----------------------


    //------------------------------------MD事件分发------------------------------------

    //--------------------SDK方法调用出口-------------------
    public void callOtherFunction(String funcName, Map<String, String> args){};
    //-------------------SDK方法调用出口--------------------




    // ----------------------自定义方法----------------------

    protected void callback(String funcName, int code, String msg, String data) {
        // The source passed on is getSdkID, not a name chosen by the caller, so receivers of the
        // callback can match results only by subclass simple name.
        CallbackManager.getInstance().callback(getSdkID(), funcName, code, msg, data);
    }

    protected void writeLog(String log) {
        // Logs are tagged with the runtime subclass rather than SDKBase, so each plug-in's lines
        // stay separable.
        HLLog.i(this.getClass(), log);
    }

    protected void writeError(String error) {
        HLLog.e(this.getClass(), error);
    }

    protected void writeError(String error, Throwable throwable) {
        HLLog.e(this.getClass(), error, throwable);
    }

    // ----------------------自定义方法----------------------
}
