package com.hl.impl.wechat.core;

/**
 * Resource helper stub for the wechat implementation.
 */
public final class R {
    private R() {
    }
}
