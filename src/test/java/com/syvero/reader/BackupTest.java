/*
 * Exercises cCentral's header menu on the English gitabase. cCentral is opened with the intent
 * Startup issues. Backing up notes writes one gitabase-reader-notes-N.db file into
 * user_notes_backup and reports its path in a success dialog. Restore shows the licence lock, and
 * OldBookList.restoreBackup, called directly, replaces the current notes with the backup's. The
 * second test clears the stored search history, rebuilds the user indexes, and checks that notes
 * can still be written.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private cCentral central;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
        Startup start = Robolectric.buildActivity(Startup.class).setup().get();
        Intent home = shadowOf(start).getNextStartedActivity();
        central = Robolectric.buildActivity(cCentral.class, home).setup().get();
        TestSupport.idle();
    }

    /**
     * Opens the header popup and clicks the item with this id, using BookmarksTest's popup helper.
     */
    private void menu(int id) {
        central.findViewById(R.id.header_icon).performClick();
        BookmarksTest.clickPopupItem(id);
    }

    /**
     * Counts the notes rows by opening the backup file read-only as a separate SQLite database,
     * apart from the app's own connection.
     */
    private static int notesIn(File db) {
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = copy.rawQuery("SELECT * FROM notes", null);
        int n = c.getCount();
        c.close();
        copy.close();
        return n;
    }

    @Test
    public void notesAreBackedUpAndRestoreIsBehindTheLicence() throws Exception {
        NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        menu(R.id.mmenu_backup_notes);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(central.getString(R.string.msg_header_success), shadowOf(done).getTitle().toString());
        File folder = new File(TestSupport.libraryDir(), "user_notes_backup");
        // The filter keeps only names with digits between the prefix and .db, so after one save
        // exactly one backup should match.
        File[] backups = folder.listFiles((dir, name) -> name.matches("gitabase-reader-notes-\\d+\\.db"));
        assertEquals(1, backups.length);
        assertEquals("The notes were saved to " + backups[0].getPath(), shadowOf(done).getMessage().toString());
        assertEquals(1, notesIn(backups[0]));

        // A type 2 note is added after the backup. Restoring must remove it and leave only the one
        // type 3 note the backup holds: 0 rows of type 2 and 1 of type 3.
        NotesTest.insertVerseNote(2, "", "Why did he go to Drona?");
        menu(R.id.mmenu_restore_notes);
        FavouritesTest.assertLockedDialog();
        // what the check guards: restoring the chosen backup file (cCentral.confirmRestore)
        OldBookList.restoreBackup(backups[0].getName());
        assertEquals(central.getString(R.string.msg_mmenu_restore_result_OK), ShadowToast.getTextOfLatestToast());
        Cursor c = AppUtils.bookmarkStore.queryNotesByType(2);
        assertEquals(0, c.getCount());
        c.close();
        c = AppUtils.bookmarkStore.queryNotesByType(3);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void userIndexesAreRebuiltAndSearchHistoryIsCleared() {
        // commit() writes the preference synchronously, so the history is stored before the menu
        // item runs.
        AppUtils.prefs.edit().putString("GBSearchHistory", "dharma;kshetre").commit();
        menu(R.id.mmenu_clear_search_history);
        assertEquals("", AppUtils.prefs.getString("GBSearchHistory", null));

        menu(R.id.mmenu_create_user_index);
        assertEquals(central.getString(R.string.msg_operation_success), ShadowToast.getTextOfLatestToast());
        // All three named indexes must exist after the rebuild, so the count is 3.
        Cursor c = AppUtils.bookmarkStore.ugDb.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='index' AND name IN ('textnums_bid','tags_1','tags_4')", null);
        assertEquals(3, c.getCount());
        c.close();
        // the helper reopened the database: notes can still be written
        assertTrue(NotesTest.insertVerseNote(3, "", "after the rebuild") != -1);
    }
}
