/*
 * Stand-in for Firebase Crashlytics, which no registry here serves. It keeps the one call that
 * the app makes and writes each recorded exception to the log instead of sending a crash report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal exception recorded", throwable);
    }
}
