/*
 * Static helpers that write a message to Android's error-level log, each method with its own fixed
 * tag and format.
 */
package app.ui;

import android.util.Log;

/**
 * Logging system
 */
public abstract class AppLog {
    public static void logMessage(String s) {

        Log.e("log: ", "" + s);
    }

    public static void logTagged(String tag, String messages) {
        Log.e("Star >>>>", tag + " >>> " + messages);

    }

    public static void logPlain(String message) {
        Log.e(">>>>", message);
    }
}
