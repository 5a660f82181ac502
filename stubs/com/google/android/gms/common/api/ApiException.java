package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services API exception. The message starts with the status code, e.g.
 * "4: Sign in required".
 */
public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
