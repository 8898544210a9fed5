/*
 * Callback contract that carries a module name, a function name and an event string.
 */
package com.valvolia.core.define;

public interface VALVOLIAListener {
    void callback(String moduleName, String functionName, String event);
}
