package com.valvolia.core.utils.walle;

/**
 * Thrown when the APK has no APK Signing Block, or the block is malformed.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
