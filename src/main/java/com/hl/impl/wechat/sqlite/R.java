package com.hl.impl.wechat.sqlite;

/**
 * Resource helper stub for the wechat sqlite implementation.
 */
public final class R {
    private R() {
    }
}
