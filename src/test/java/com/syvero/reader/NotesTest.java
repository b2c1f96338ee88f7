/*
 * Robolectric tests for user notes on verse 1.2 (row 2): adding a note and a question through
 * TextNotesList and NoteEditor, refusing an empty note, and showing, editing and deleting a stored
 * note. The helper drives the full round trip: the list's add menu starts NoteEditor, the test
 * fills in and confirms the editor, and the editor's result is handed back to the list with
 * receiveResult. Stored state is checked directly in AppUtils.bookmarkStore through cursors, and
 * each cursor is closed after use. Deletion goes through the reader page's JavaScript interface
 * and two alert dialogs.
 */
package com.syvero.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.reader.userlists.TextNotesList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /** The intent cDisplayChapter builds when the notes bar of verse 1.2 (row 2) is tapped (cDisplayChapter.java:1004). */
    static Intent verseNotesIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TextNotesList.class);
        i.putExtra(PrefKeys.TEXT_ID, 2L);
        i.putExtra(PrefKeys.LANGUAGE, "eng");
        i.putExtra(PrefKeys.SOURCE_NAME, "texts");
        i.putExtra(PrefKeys.NOTES_TITLE, "1.2 Observing the Armies");
        return i;
    }

    /** Adds a note (menuId) from the verse's notes list through NoteEditor; returns the editor's result. */
    static Intent addThroughEditor(TextNotesList list, int menuId, String text) {
        // edit_tags opens a popup menu, and BookmarksTest.clickPopupItem chooses the add entry by
        // its menu id.
        list.findViewById(R.id.edit_tags).performClick();
        BookmarksTest.clickPopupItem(menuId);
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteEditor.class.getName(), request.getComponent().getClassName());
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        editor.findViewById(R.id.button_OK).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities by itself, so the editor's result
        // code and intent are handed to the list explicitly.
        shadowOf(list).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return shadowOf(editor).getResultIntent();
    }

    static long insertVerseNote(int type, String subject, String comment) {
        // Stores a note of the given type for "texts"/"eng" with text number "2", without going
        // through any UI. It returns the new id, which the display and deletion steps below look
        // up.
        return AppUtils.bookmarkStore.insertNoteDetailed("texts", "eng", 1, 0, 1, "2", 2, type, 0, 0, 0, 0L, "",
                subject, comment, "");
    }

    @Test
    public void noteAndQuestionAreAddedToTheVerseAndGoOnToTagging() {
        ActivityController<TextNotesList> ctl = Robolectric.buildActivity(TextNotesList.class, verseNotesIntent()).setup();
        TextNotesList list = ctl.get();
        // No notes exist yet for this verse.
        assertEquals(0, list.getListAdapter().getCount());

        addThroughEditor(list, R.id.notelist_menu_add_my_note, "Duryodhana is a diplomat");
        // After a saved note the list goes on to TagEdit, passing the new note's id as
        // tagEditNoteId.
        Intent tagging = shadowOf(list).getNextStartedActivity();
        assertEquals(TagEdit.class.getName(), tagging.getComponent().getClassName());
        addThroughEditor(list, R.id.notelist_menu_add_my_question, "Why did he go to Drona?");

        // Both entries are stored at position 2, the verse's row.
        Cursor c = AppUtils.bookmarkStore.queryNotesAtPosition("texts", "eng", 2);
        assertEquals(2, c.getCount());
        c.close();
        // Type 3 finds the entry added with the note menu, and type 2 finds the one added with the
        // question menu.
        Cursor note = AppUtils.bookmarkStore.queryNotesByType(3);
        assertTrue(note.moveToFirst());
        assertEquals(tagging.getLongExtra(PrefKeys.tagEditNoteId, 0), note.getLong(note.getColumnIndex(UserDataHelper.noteIdColumn)));
        assertEquals("Duryodhana is a diplomat", note.getString(note.getColumnIndex(UserDataHelper.commentColumn)));
        assertEquals("2", note.getString(note.getColumnIndex(UserDataHelper.textNoColumn)));
        note.close();
        Cursor question = AppUtils.bookmarkStore.queryNotesByType(2);
        assertTrue(question.moveToFirst());
        assertEquals("Why did he go to Drona?", question.getString(question.getColumnIndex(UserDataHelper.commentColumn)));
        question.close();

        // After a stop and a restart, the list shows both entries, so its adapter reflects what
        // was saved.
        ctl.pause().stop().restart().start().resume();
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void anEmptyNoteIsNotSaved() {
        TextNotesList list = Robolectric.buildActivity(TextNotesList.class, verseNotesIntent()).setup().get();
        // Confirming empty text still finishes the editor, which the helper asserts, but it stores
        // nothing and starts no tagging.
        addThroughEditor(list, R.id.notelist_menu_add_my_note, "");
        Cursor c = AppUtils.bookmarkStore.queryNotesAtPosition("texts", "eng", 2);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void noteIsShownEditedAndDeleted() throws Exception {
        long id = insertVerseNote(3, "Diplomacy", "Duryodhana is a diplomat");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), DisplayNoteActivity.class);
        show.putExtra(PrefKeys.displayNoteId, id);
        show.putExtra(PrefKeys.displayNoteTextNoAbbrev, "BG 1.2");
        ActivityController<DisplayNoteActivity> ctl = Robolectric.buildActivity(DisplayNoteActivity.class, show).setup();
        // The activity exposes its fragment, whose views are read directly.
        DisplayNoteFragment shown = ctl.get().fragment;
        assertEquals("Duryodhana is a diplomat", shown.m_tvNote.getText().toString());
        // m_atvVerse holds the translation of the note's verse, taken from the gitabase.
        assertTrue(shown.m_atvVerse.getText().toString().contains("after looking over the army"));

        shown.m_EditNoteIcon.performClick();
        Intent edit = shadowOf(ctl.get()).getNextStartedActivity();
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, edit).setup().get();
        assertEquals("Duryodhana is a diplomat", ((TextView) editor.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Duryodhana was a clever diplomat");
        editor.findViewById(R.id.button_OK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The pause and resume let the fragment pick up the edit, and the shown text must match
        // what the editor saved.
        ctl.pause().resume();
        assertEquals("Duryodhana was a clever diplomat", shown.m_tvNote.getText().toString());

        // in the reader the page reports a click on the note's highlight: its menu offers Delete (item 3)
        aDisplayTextAct act = Robolectric.buildActivity(aDisplayTextAct.class, BookmarksTest.verseIntent(2)).setup().get();
        TestSupport.idle();
        WebView web = (WebView) BookmarksTest.currentPage(act).webview_std;
        ShadowWebView page = shadowOf(web);
        // Robolectric never completes a page load, so the client's onPageFinished is called
        // directly before the page's interface is used.
        page.getWebViewClient().onPageFinished(web, "file:///android_asset/");
        Object js = page.getJavascriptInterface("JSInterface");
        // The interface object's class is not visible here, so hl_click is found and invoked by
        // reflection with the note id, as the page script would call it.
        Method click = js.getClass().getMethod("hl_click", long.class);
        click.setAccessible(true);
        click.invoke(js, id);
        TestSupport.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.prompt_note_deletion), shadowOf(confirm).getTitle().toString());
        // Confirming deletes the note, and the reader then tells the page script to drop the
        // highlight through removeSelection with that id.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Cursor c = AppUtils.bookmarkStore.queryNoteById(id);
        // An empty cursor shows the row is gone.
        assertFalse(c.moveToFirst());
        c.close();
        assertTrue(page.getLastEvaluatedJavascript().contains("removeSelection(" + id + ")"));
    }
}
