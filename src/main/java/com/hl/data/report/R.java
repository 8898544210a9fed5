package com.hl.data.report;

public final class R {
    private R() {}
}
