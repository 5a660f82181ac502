package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app object.
 *   d_2 = FirebaseApp
 *   r = initializeApp(Context)
 */
public final class d_2 {
    private static d_2 instance;

    private final Context applicationContext;

    private d_2(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initialises the app object once, with the application context, and returns it. */
    public static synchronized d_2 r(Context context) {
        if (instance == null) {
            instance = new d_2(context.getApplicationContext());
        }
        return instance;
    }
}
