/*
 * Walks the first-run download path against a local test server. With no database installed, the
 * start screen leads to the language list, then to the file list, the file details and the
 * download screen, which installs the database and hands over to the main screen. Each screen is
 * built from the intent the previous one started, so the steps run in the app's own order. The
 * second test stops the server first and checks that the file list reports the connection error
 * instead of showing entries.
 */
package com.syvero.reader;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.GitabaseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.NoSandbox.class})
public class DownloadTest {

    @Test
    public void downloadsTheChosenGitabaseAndOpensItInTheMainScreen() throws Exception {
        // The server must be running before any screen asks it for the lists.
        GitabaseServer server = TestSupport.startServer();
        TestSupport.acceptTerms();
        TestSupport.restartApp();

        Startup start = Robolectric.buildActivity(Startup.class).setup().get();
        // Startup forwards to the language list because no gitabase is installed yet.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ShowDownloadableLangs.class.getName(), next.getComponent().getClassName());
        ShowDownloadableLangs langs = Robolectric.buildActivity(ShowDownloadableLangs.class, next).setup().get();
        shadowOf(langs.getListView()).performItemClick(0);

        next = shadowOf(langs).getNextStartedActivity();
        // The chosen language reaches the file list as the "GBsLang" extra.
        assertEquals("eng", next.getStringExtra("GBsLang"));
        ShowDownloadableFiles files = Robolectric.buildActivity(ShowDownloadableFiles.class, next).setup().get();
        ListView list = files.getListView();
        // The list is filled from the server's answer, which arrives later, so the test waits for
        // a non-empty adapter.
        TestSupport.waitUntil("the gitabase list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("texts", ((GbDetail) list.getAdapter().getItem(0)).textType);
        shadowOf(list).performItemClick(0);

        ShowFileDetails details = Robolectric.buildActivity(ShowFileDetails.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        assertEquals("Gitabase texts", ((TextView) details.findViewById(R.id.details_name)).getText().toString());
        details.findViewById(R.id.details_download).performClick();

        LoadDatabase load = Robolectric.buildActivity(LoadDatabase.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The download runs in the background, and the screen starts the next activity only after
        // it ends.
        TestSupport.waitUntil("the download", () -> shadowOf(load).peekNextStartedActivity() != null);
        Intent home = shadowOf(load).getNextStartedActivity();
        assertEquals(cCentral.class.getName(), home.getComponent().getClassName());
        File library = TestSupport.libraryDir();
        assertTrue(new File(library, "gitabase_texts_eng.db").isFile());
        // The downloaded zip is removed once the database file is in place.
        assertFalse(new File(library, "gitabase_texts_eng.db.zip").exists());
        // The download also records the new database as the current type and language.
        assertEquals("texts", AppUtils.prefs.getString("DB_TYPE", ""));
        assertEquals("eng", AppUtils.prefs.getString("DB_LANGUAGE", ""));

        cCentral central = Robolectric.buildActivity(cCentral.class, home).setup().get();
        assertEquals("texts", ((TextView) central.findViewById(R.id.title)).getText().toString());
        assertEquals("eng", ((TextView) central.findViewById(R.id.language_code)).getText().toString());
        // The main screen has six tabs and opens on the library.
        assertEquals(6, central.getTabHost().getTabWidget().getTabCount());
        assertTrue(central.getLocalActivityManager().getCurrentActivity() instanceof cLibraryAct);
        assertEquals(20, AppUtils.getDatabase().getDbVersion());
        server.stop();
    }

    @Test
    public void aServerThatIsDownShowsTheVolleyError() throws Exception {
        GitabaseServer server = TestSupport.startServer();
        // Stopping the server before the request makes the connection fail.
        server.stop();
        Intent intent = new Intent().putExtra("GBsLang", "eng");
        ShowDownloadableFiles files = Robolectric.buildActivity(ShowDownloadableFiles.class, intent).setup().get();
        TestSupport.waitUntil("the error", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: java.net.ConnectException"));
        // No adapter is set when the request fails.
        assertNull(files.getListAdapter());
    }
}
