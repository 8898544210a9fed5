package com.valvolia.impl.common;

public final class R{
    private R() {
    }
}
