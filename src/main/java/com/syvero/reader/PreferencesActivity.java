/*
 * Shows the preference screen from R.xml.preferences and, when the launching intent holds a
 * positive PrefKeys.scrollToPref value, selects that row of the list afterwards.
 */
package com.syvero.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {


    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {

            addPreferencesFromResource(R.xml.preferences);
            Bundle extras = getIntent().getExtras();

            // A missing value gives 0, which skips the scroll.
            final int scrollPosition = extras.getInt(PrefKeys.scrollToPref, 0);
            if (scrollPosition > 0) {
                // The value is a row index for setSelection, not a pixel offset; it runs on the
                // main thread 500 ms later.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListView().setSelection(scrollPosition);

                    }
                },500);

            }

        } catch(Exception ex){
            // Any failure is only printed, and the activity stays open.
            ex.printStackTrace();
        }
    }


}
