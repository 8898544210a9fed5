package com.calrevia.sdk.oceanengine;

public final class R {

    private R() {
        // Prevent instantiation.
    }
}
