/*
 * Robolectric test that choosing the design in PreferencesActivity changes which reader class
 * verses open in. setUp prepares the app step by step through TestSupport: it installs the
 * gitabase, accepts the terms, starts the server, then restarts the app.
 */
package com.syvero.reader;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.acceptTerms();
        TestSupport.startServer();
        TestSupport.restartApp();
    }

    @Test
    public void choosingTheOldDesignInSettingsMakesVersesOpenInTheOldReader() {
        // With the default design, verses open in the new reader.
        assertEquals(aDisplayTextAct.class, AppUtils.getDisplayActivityClass());
        cCentral central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();
        TestSupport.pickMainMenuItem(central, R.id.mmenu_settings);
        Intent next = shadowOf(central).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        String key = settings.getString(R.string.pr_new_design_key);
        // The settings list can hold entries that are not Preferences, so the row is found by
        // comparing each Preference's key with the design key, and that row is clicked.
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey()))
                list.performItemClick(rows.getView(i, null, list), i, i);
        TestSupport.idle();
        // The preference lists its choices in an alert dialog, and entry 1 is labelled Old design.
        ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Old design", choices.getItems()[1].toString());
        choices.clickOnItem(1);
        TestSupport.idle();

        // That entry stores "none", the same value OldReaderTest sets to reach cDisplayText.
        assertEquals("none", AppUtils.prefs.getString(key, ""));
        assertEquals(cDisplayText.class, AppUtils.getDisplayActivityClass());
    }
}
