package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase app (the sign-in, id and config service's client): it keeps the
 * application context once initialised; the id and config stand-ins work on it.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * The app, created on the first call; later calls return the same.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The initialised app; IllegalStateException before initializeApp.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
