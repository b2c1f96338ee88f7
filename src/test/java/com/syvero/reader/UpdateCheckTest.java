/*
 * End-to-end test of the gitabase update flow against a local GitabaseServer. The server's eng
 * texts database is edited to look newer, and the app starts with the older sample installed. The
 * test then follows the offer dialog, the ShowFileDetails screen and LoadDatabase in update mode
 * until the installed database reports the server's version. waitUntil keeps running the main
 * looper while the app's background threads and network replies arrive.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.GitabaseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.NoSandbox.class})
public class UpdateCheckTest {

    @Test
    public void aNewerGitabaseOnTheServerIsOfferedAndInstalledInUpdateMode() throws Exception {
        // The server must be started first: startServer writes the gitabase_server preference, and
        // the app reads it only when startWithGitabase restarts it.
        GitabaseServer server = TestSupport.startServer();
        // This is the file startServer built under the cache dir; the server serves this file.
        File onServer = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server-gitabases/gitabase_texts_eng.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(onServer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The 21 written here is the version the details screen and getDbVersion must report
        // later.
        db.execSQL("UPDATE chapters SET number = 21 WHERE book_id = 1024");
        // A changed title proves that the installed file was replaced, not just relabelled;
        // getBookTitle(1) checks it at the end.
        db.execSQL("UPDATE books SET title = 'Bhagavad-gita As It Is' WHERE _id = 1");
        // The changes must be written and the file closed before the app's update check asks the
        // server.
        db.close();
        TestSupport.startWithGitabase("eng");

        cCentral central = Robolectric.buildActivity(cCentral.class).setup().get();
        // With the RealTabs shadows in place, cCentral's current tab activity after setup is the
        // library.
        assertTrue(central.getLocalActivityManager().getCurrentActivity() instanceof cLibraryAct);
        String offer = central.getString(R.string.msg_gitabase_update_available);
        // The update check runs off the main thread, so the test polls for a dialog with the offer
        // text instead of taking the latest dialog.
        TestSupport.waitUntil("the gitabase update dialog", () -> dialogSaying(offer) != null);
        AlertDialog dialog = dialogSaying(offer);
        // Showing the offer stores a reminder time under the prefix plus source and language
        // ("texts" + "eng"); it must be later than the default 0.
        assertTrue(AppUtils.prefs.getLong(PrefKeys.lastRemindUpdateDbTimePrefix + "texts" + "eng", 0) > 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent next = shadowOf((Activity) central).getNextStartedActivity();
        assertEquals(ShowFileDetails.class.getName(), next.getComponent().getClassName());
        ShowFileDetails details = Robolectric.buildActivity(ShowFileDetails.class, next).setup().get();
        Button update = details.findViewById(R.id.details_download);
        // The button becomes visible only after the details arrive from the server.
        TestSupport.waitUntil("the gitabase details", () -> update.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.btn_update_now), update.getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.details_version)).getText().toString().endsWith(": 21"));
        update.performClick();

        next = shadowOf(details).getNextStartedActivity();
        // Update now starts LoadDatabase with UpdateMode set to 1; 0 would mean the extra is
        // missing.
        assertEquals(1, next.getIntExtra("UpdateMode", 0));
        LoadDatabase load = Robolectric.buildActivity(LoadDatabase.class, next).setup().get();
        // LoadDatabase starts cCentral once the install finishes, so the test waits for a started
        // activity.
        TestSupport.waitUntil("the update", () -> shadowOf(load).peekNextStartedActivity() != null);
        assertEquals(cCentral.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
        assertEquals(21, AppUtils.getDatabase().getDbVersion());
        assertEquals("Bhagavad-gita As It Is", AppUtils.getDatabase().getBookTitle(1));
        // Stops the server this test started.
        server.stop();
    }

    /** The shown dialog with this message (the app's own update check may show its dialog too). */
    private static AlertDialog dialogSaying(String message) {
        // Checks every dialog shown so far, skipping closed ones, and compares the message with
        // contentEquals because getMessage returns a CharSequence. Returns null when none matches,
        // so waitUntil keeps polling.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && message.contentEquals(shadowOf((AlertDialog) d).getMessage()))
                return (AlertDialog) d;
        return null;
    }
}
