package com.valvolia.impl.line;

/**
 * 简单R类
 */
public final class R {
    private R() {
    }
}
