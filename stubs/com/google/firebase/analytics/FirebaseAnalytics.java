// Stand-in for Firebase Analytics (analytics service), not the real SDK: the app only calls
// getInstance(Context) and logEvent(String, Bundle). Events are written to android.util.Log
// instead of being sent to Google.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Logging event: name=" + name + ", params=" + params);
    }
}
