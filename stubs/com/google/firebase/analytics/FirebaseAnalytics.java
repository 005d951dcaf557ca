/*
 * Stand-in for the Firebase analytics entry point (Maven Central's firebase-analytics is built on
 * AndroidX, and this app uses the support library): it records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
