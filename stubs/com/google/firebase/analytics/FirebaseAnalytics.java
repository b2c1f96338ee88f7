// Stand-in for Firebase Analytics (analytics service), not the real SDK: the app only calls
// getInstance(Context) and logEvent(String, Bundle). Events are written to android.util.Log and
// kept in memory for this process instead of being sent to Google.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        Log.d(TAG, "Logging event: name=" + name + ", params=" + copy);
        synchronized (events) {
            events.add(new Pair<>(name, copy));
        }
    }

    /** Events logged so far in this process, oldest first (event name, parameters or null). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
