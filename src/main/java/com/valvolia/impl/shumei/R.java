package com.valvolia.impl.shumei;

public final class R {
    private R() {
    }
}
