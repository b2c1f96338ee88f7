/*
 * Robolectric tests drive the main screen's update-check menu item against the local test server
 * and check both outcomes. When the installed version code already matches the server's, the app
 * answers with a toast. Otherwise it shows an offer dialog, and its positive button downloads the
 * package into the app's files and starts the system installer on it. Before each activity is
 * built, setup installs the English and Russian data, accepts the terms, starts the server and
 * restarts the app, so each test begins from the same state.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The main activity built in setUp; both tests start the check from its menu.
     */
    private cCentral central;

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.installGitabase("rus");   // what's new comes in Russian
        TestSupport.acceptTerms();
        TestSupport.startServer();
        TestSupport.restartApp();
        // Built only after restartApp, so the activity sees the freshly installed data and the
        // accepted terms.
        central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();
    }

    @Test
    public void noNewerVersionOnTheServerSaysSo() {
        // the installed app is already at the version the server offers (current_version.php: 2)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(central.getPackageName()).versionCode = 2;
        // Raising the package's versionCode to 2 first makes the server's offer not newer, so the
        // app answers with a toast instead of a dialog.
        TestSupport.pickMainMenuItem(central, R.id.mmenu_app_update_check);
        String latest = central.getString(R.string.msg_latest_version_installed);
        // The check completes asynchronously, so the test polls for the toast text instead of
        // asserting at once.
        TestSupport.waitUntil("the latest-version toast", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_app_update_check);
        String title = central.getString(R.string.text_app_update_title);
        // The dialog appears only after the server answers; matching its title tells the offer
        // apart from any other dialog.
        TestSupport.waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is checked, so the text that follows it may change without
        // breaking the test.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Версия 2: быстрый поиск."));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the polling lambda hand the started intent to the assertions
        // below; polling covers the download time.
        TestSupport.waitUntil("the installer", () -> (install[0] = shadowOf(central).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The package reaches the installer through a content URI of the app's file provider,
        // which is why the read grant is checked next.
        assertEquals(Uri.parse("content://com.syvero.reader.fileprovider/download/gitabase_reader.apk"), install[0].getData());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the package stays in the app's own files, where no other app can replace it before the install
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/gitabase_reader.apk").exists());
        File apk = new File(central.getFilesDir(), "download/gitabase_reader.apk");
        // A byte-for-byte match with the server's copy shows the whole package arrived intact.
        assertArrayEquals(Files.readAllBytes(new File(TestSupport.SERVER_DATA, "support/upd/gitabase_reader.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }
}
