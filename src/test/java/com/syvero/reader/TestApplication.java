package com.syvero.reader;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app as the tests start it (robolectric.properties): before AppUtils starts, its gitabase_server
 *  preference points at this machine, so no start reaches the hosts the code names. A test that runs the
 *  server stand-in points it at that server (TestSupport.startServer) and starts the app again. */
public class TestApplication extends AppUtils {
    @Override
    public void onCreate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the preference only when it is unset, so a URL written by startServer survives
        // later starts. It must be written before super.onCreate, which reads it.
        if (!prefs.contains("gitabase_server"))
            prefs.edit().putString("gitabase_server", "http://127.0.0.1:9").commit();
        super.onCreate();
    }
}
