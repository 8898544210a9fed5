package com.valvolia.core.utils.walle;

/**
 * Two values returned together, e.g. the APK Signing Block and its offset in the file.
 */
final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }
}
