/*
 * Checks how the central screen switches gitabases: tapping the language code moves to the other
 * installed language, and tapping the title moves to another installed type. start() runs the
 * server, accepts the terms, installs an English texts gitabase and stores texts/eng as the
 * current choice. Each test installs a second gitabase and restarts the app so it is seen, and
 * stop() shuts the server after every test. Results are checked both on the rebuilt central
 * activity and in the DB_TYPE and DB_LANGUAGE prefs.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.GitabaseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.NoSandbox.class})
public class SwitchGitabaseTest {
    private GitabaseServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        TestSupport.acceptTerms();
        TestSupport.installGitabase("eng");
        // These keys hold the current type and language, and the switches below are verified by
        // reading the same keys back.
        AppUtils.prefs.edit().putString("DB_TYPE", "texts").putString("DB_LANGUAGE", "eng").commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theLanguageCodeSwitchesToTheOtherLanguage() throws Exception {
        TestSupport.installGitabase("rus");
        TestSupport.restartApp();
        cCentral central = Robolectric.buildActivity(cCentral.class).setup().get();
        assertEquals("eng", text(central, R.id.language_code));

        // one type only: the code offers to download another gitabase instead
        central.findViewById(R.id.layout_change_type).performClick();
        // With a single type installed, the dialog offers a download instead. Its positive button,
        // after idle(), must start ShowDownloadableLangs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AcceptTermsTest.hasText(dialog.getWindow().getDecorView(), central.getString(R.string.msg_only_one_gitabase)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(ShowDownloadableLangs.class.getName(), shadowOf((Activity) central).getNextStartedActivity().getComponent().getClassName());

        central.findViewById(R.id.layout_change_lang).performClick();
        // The switch stores "rus" before central is restarted with FLAG_ACTIVITY_CLEAR_TOP, so the
        // activity built from that intent already opens the Russian gitabase.
        Intent next = shadowOf((Activity) central).getNextStartedActivity();
        assertEquals(cCentral.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("rus", AppUtils.prefs.getString("DB_LANGUAGE", ""));

        cCentral again = Robolectric.buildActivity(cCentral.class, next).setup().get();
        assertEquals("rus", text(again, R.id.language_code));
        assertEquals("Srimad-Bhagavatam (rus)", AppUtils.getDatabase().getBookTitle(2));
        assertEquals(5, again.getTabHost().getTabWidget().getTabCount()); // the Words tab is for eng texts only
    }

    @Test
    public void theTitleSwitchesToTheOtherGitabaseType() throws Exception {
        // A second type, "vaishnavas", is built from the same sample SQL into the library
        // directory in English, giving two types for one language.
        GitabaseServer.buildDatabase(TestSupport.SAMPLE_SQL, TestSupport.libraryDir(), "vaishnavas", "eng");
        TestSupport.restartApp();
        cCentral central = Robolectric.buildActivity(cCentral.class).setup().get();
        assertEquals("texts", text(central, R.id.title));

        central.findViewById(R.id.title).performClick();
        Intent next = shadowOf((Activity) central).getNextStartedActivity();
        assertEquals(cCentral.class.getName(), next.getComponent().getClassName());
        assertEquals("vaishnavas", AppUtils.prefs.getString("DB_TYPE", ""));
        assertEquals("eng", AppUtils.prefs.getString("DB_LANGUAGE", ""));

        cCentral again = Robolectric.buildActivity(cCentral.class, next).setup().get();
        assertEquals("vaishnavas", text(again, R.id.title));
        // After the type switch, the tab host's current child activity must be the library.
        assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof cLibraryAct);
    }

    // Reads a view's text as a String; the id must belong to a TextView, or the cast throws.
    private static String text(cCentral central, int id) {
        return ((TextView) central.findViewById(id)).getText().toString();
    }
}
