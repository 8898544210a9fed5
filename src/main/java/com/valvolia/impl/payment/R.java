package com.valvolia.impl.payment;

public final class R {
    private R() {
    }
}
