/*
 * Has no code or domain, unlike the SDK's.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads error. It carries its message.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
