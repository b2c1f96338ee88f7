package com.syvero.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Launcher: sends the user to the terms, the main screen or the gitabase download flow. */
public class Startup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next;
        if (!AppUtils.hasAcceptedTerms(this))
            next = cAcceptEULA.class;
        else if (AppUtils.libraryManager != null && AppUtils.libraryManager.loadSelectedText(AppUtils.prefs) != null)
            next = cCentral.class;
        else
            next = ShowDownloadableLangs.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
