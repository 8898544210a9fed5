/*
 * Calls a public method by name on an object through reflection, passing one Map argument, and
 * returns that method's result. On each failure path (null target, missing method, access or
 * argument error, or an exception thrown inside the called method) it logs the cause, reports a
 * code through CallbackManager and returns null. A null return alone does not show failure,
 * because a void method also yields null; only the callback tells them apart.
 */
package com.valvolia.core.utils;

import android.util.Log;

import com.hl.base.utils.HLLog;
import com.valvolia.core.CallbackManager;
import com.valvolia.core.define.VALVOLIAConstant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {
    private static final String TAG = "ClassUtils";

    /**
     * The target method must be public (getMethod searches public members, inherited ones
     * included) and must declare exactly one parameter of type Map; a method whose parameter is
     * HashMap will not match.
     */
    public static Object invoke(Object clz, String moduleName, String functionName, Map<String, String> map) {

        HLLog.i(TAG, "invoke moduleName: " + moduleName + "  funcName:" + functionName);

        if (clz == null) {
            HLLog.w(ClassUtils.class, "clz is null, invoke failed");
            // Only this branch turns a null functionName into ""; the other branches pass
            // functionName through unchanged.
            CallbackManager.getInstance().callback(moduleName,
                    functionName == null ? "" : functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_OBJECT,
                    "sdk_id is null, invoke failed",
                    null);
            return null;
        }

        try {
            Class<?> aClass = clz.getClass();
            // A null functionName makes getMethod throw NullPointerException, which lands in the
            // generic Exception branch.
            Method fun = aClass.getMethod(functionName, Map.class);
            // This is logged as soon as the method is found, before it runs, so it does not mean
            // the call itself succeeded.
            HLLog.i(TAG, "invoke success");
            // A void method returns null here, the same value the failure paths return.
            return fun.invoke(clz, map);
        } catch (NoSuchMethodException e) {
            HLLog.w(ClassUtils.class, functionName + " NoSuchMethodException, Failed to invoke, ignored");
            HLLog.i(TAG, Log.getStackTraceString(e));
            // Every reflection failure reports CODE_INVOKE_NO_SUCH_FUNC; only the message text
            // tells the causes apart.
            CallbackManager.getInstance().callback(moduleName, functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_SUCH_FUNC,
                    "no such funcName, please check funcName is error",
                    null);
        } catch (IllegalAccessException e) {
            HLLog.w(ClassUtils.class, functionName + " IllegalAccessException, Failed to invoke, ignored");
            HLLog.i(TAG, Log.getStackTraceString(e));
            CallbackManager.getInstance().callback(moduleName, functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_SUCH_FUNC,
                    "IllegalAccessException, Failed to invoke",
                    null);
        } catch (IllegalArgumentException e) {
            HLLog.w(ClassUtils.class, functionName + " IllegalArgumentException, Failed to invoke, ignored");
            HLLog.i(TAG, Log.getStackTraceString(e));
            CallbackManager.getInstance().callback(moduleName, functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_SUCH_FUNC,
                    "IllegalArgumentException, Failed to invoke",
                    null);
        } catch (InvocationTargetException e) {
            // This exception wraps one thrown by the invoked method itself, so it goes to the
            // logger as an object instead of as a stack-trace string.
            HLLog.w(ClassUtils.class, functionName + " InvocationTargetException, Failed to invoke, ignored", e);
            CallbackManager.getInstance().callback(moduleName, functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_SUCH_FUNC,
                    "InvocationTargetException, Failed to invoke",
                    null);
        } catch (Exception e) {
            HLLog.w(ClassUtils.class, functionName + " Exception, Failed to invoke, ignored");
            HLLog.i(TAG, Log.getStackTraceString(e));
            CallbackManager.getInstance().callback(moduleName, functionName,
                    VALVOLIAConstant.CODE_INVOKE_NO_SUCH_FUNC,
                    "Exception, Failed to invoke",
                    null);
        }
        return null;
    }
}
