/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics), which
 * no registry serves. Nothing is sent to Google: log lines and recorded exceptions go to the
 * device log under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        // Always returns the instance; the library throws when the default FirebaseApp has not
        // been initialized.
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
