/*
 * Robolectric tests of topics on user notes: tagging a note in TagEdit, showing a topic's notes in
 * RootTagsList and TaggedItemList, and renaming, cutting, pasting and deleting topics from the
 * list's selection bar. Before each test, setUp installs the sample eng gitabase, accepts the
 * terms and restarts the app. The helpers read tag ids straight from the user database, force a
 * ListView to lay out its rows, and drive the selection bar through AbsListView's private action
 * mode. Where a button opens the locked-feature dialog, the test checks that dialog's title and
 * then calls the guarded step itself.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.syvero.reader.userlists.RootTagsList;
import com.syvero.reader.userlists.TaggedItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /**
     * Returns the _id of the first tags row whose name matches exactly, or -1 when no row has that
     * name; the tests use -1 to prove that a rename or delete removed the old name.
     */
    static long tagId(String name) {
        android.database.Cursor c = AppUtils.bookmarkStore.ugDb.rawQuery("SELECT _id FROM tags WHERE name=?", new String[]{name});
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    /**
     * A ListView has no child views until it is measured and laid out, so this lays it out exactly
     * at 1000x3000 before asking for a row. Children exist only for visible rows, so the index is
     * the adapter position minus the first visible position.
     */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static SearchResult item(UserNotesActivity list, int position) {
        // Every row in these lists is a SearchResult; any other item type would fail this cast.
        return (SearchResult) list.getListAdapter().getItem(position);
    }

    /** Checks one row of a topic list and chooses an action of the selection bar (MultiChoiceCallback). */
    static void selectAndAct(UserNotesActivity list, int position, int actionId) throws Exception {
        // In a list using multiple-modal choice, checking a row starts the selection bar's
        // ActionMode. AbsListView keeps that mode in the private mChoiceActionMode field and has
        // no public getter, so the field is read by reflection.
        list.getListView().setItemChecked(position, true);
        Field f = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        ActionMode mode = (ActionMode) f.get(list.getListView());
        // performIdentifierAction sends the menu id to the list's callback, the same way a tap on
        // that action would.
        mode.getMenu().performIdentifierAction(actionId, 0);
        // Runs the work the action posted to the main looper, such as reloading the list or
        // showing a dialog, so the caller can assert on the result.
        TestSupport.idle();
    }

    @Test
    public void noteIsTaggedWithANewTopicInTagEdit() throws Exception {
        long noteId = NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class);   // UserNotesActivity.openTagEdit
        intent.putExtra(PrefKeys.tagEditNoteId, noteId);
        TagEdit edit = Robolectric.buildActivity(TagEdit.class, intent).setup().get();
        // Add Tag does not open the add dialog here; it shows the locked-feature dialog, which is
        // checked by title and then closed.
        edit.findViewById(R.id.button_AddTag).performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FavouritesTest.lockedTitle(), shadowOf(gate).getTitle().toString());
        gate.dismiss();

        // what the check guards: the dialog that adds a topic
        Method add = TagEdit.class.getDeclaredMethod("showAddTagDialog");
        // showAddTagDialog is private, so reflection is the only way for the test to open the
        // dialog that the locked button guards.
        add.setAccessible(true);
        add.invoke(edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Diplomacy");
        // The positive button stores the new topic. Idling lets TagEdit reload its list, which
        // then holds exactly that one topic.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, edit.getListAdapter().getCount());

        ((CheckBox) row(edit.getListView(), 0).findViewById(R.id.list_checkbox)).performClick();
        // Row 0 was checked first, so OK saves the tagging before finishing. getTagNames then
        // returns just the one name, "Diplomacy".
        edit.findViewById(R.id.button_OK).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Diplomacy", AppUtils.bookmarkStore.getTagNames(noteId));
    }

    @Test
    public void topicListsItsNotesAndOpensThem() {
        long noteId = NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        // A second argument of 0 puts the topic in RootTagsList, as the next lines show.
        AppUtils.bookmarkStore.insertTag("Diplomacy", 0);
        AppUtils.bookmarkStore.addTagging(tagId("Diplomacy"), noteId);
        RootTagsList root = Robolectric.buildActivity(RootTagsList.class,
                new Intent(RuntimeEnvironment.getApplication(), RootTagsList.class)).setup().get();
        // The folder's comment text carries its item count; with one tagged note it must contain
        // "1".
        assertTrue(item(root, 0).comment.contains("1"));   // the folder counts its item
        // Tapping the folder does not open it in place; it starts TaggedItemList with the topic
        // name as the tagName extra.
        root.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals("Diplomacy", open.getStringExtra(PrefKeys.tagName));

        TaggedItemList tagged = Robolectric.buildActivity(TaggedItemList.class, open).setup().get();
        // Row 0 leads back up to the parent and row 1 is the note, so the count is 2 for one note.
        assertEquals(2, tagged.getListAdapter().getCount());   // the way up and the note
        SearchResult note = item(tagged, 1);
        assertEquals("Duryodhana is a diplomat", note.comment);
        assertEquals("bg 1.2", note.reference);
        assertEquals("Observing the Armies", note.locationTitle.toString());
        // Tapping the note row starts DisplayNoteActivity with the note's id, and the test
        // compares that id with the inserted one.
        tagged.getListView().performItemClick(null, 1, 1);
        Intent show = shadowOf(tagged).getNextStartedActivity();
        assertEquals(DisplayNoteActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(noteId, show.getLongExtra(PrefKeys.displayNoteId, 0));
    }

    @Test
    public void topicsAreRenamedMovedAndDeleted() throws Exception {
        AppUtils.bookmarkStore.insertTag("Krishna", 0);
        AppUtils.bookmarkStore.insertTag("Arjuna", 0);
        ActivityController<RootTagsList> ctl = Robolectric.buildActivity(RootTagsList.class,
                new Intent(RuntimeEnvironment.getApplication(), RootTagsList.class)).setup();
        RootTagsList root = ctl.get();
        assertEquals(2, root.getListAdapter().getCount());
        // The list is ordered by name, so "Arjuna" comes before "Krishna" even though it was
        // inserted second; after the rename, "Partha" sorts after "Krishna" and moves to row 1.
        assertEquals("Arjuna", item(root, 0).text.toString());

        selectAndAct(root, 0, R.id.folder_menu_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();
        // The rename dialog opens already filled with the current name.
        assertEquals("Arjuna", name.getText().toString());
        name.setText("Partha");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The old name now returns -1, so the rename changed the existing row and did not add a
        // new one.
        assertEquals(-1, tagId("Arjuna"));
        assertEquals("Partha", item(root, 1).text.toString());

        // cut "Partha" and paste it into "Krishna"
        selectAndAct(root, 1, R.id.folder_menu_cut);
        // With a cut pending, tapping a folder still opens it as a TaggedItemList.
        root.getListView().performItemClick(null, 0, 0);
        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals(TaggedItemList.class.getName(), open.getComponent().getClassName());
        TaggedItemList krishna = Robolectric.buildActivity(TaggedItemList.class, open).setup().get();
        // The paste bar shows because AppUtils.loadedBooks still holds the topic that was cut.
        assertEquals(View.VISIBLE, krishna.findViewById(R.id.paste_here_bar).getVisibility());
        krishna.findViewById(R.id.btn_paste_here).performClick();
        assertEquals(FavouritesTest.lockedTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // what the check guards: each cut item is moved under this topic
        for (SearchResult item : AppUtils.loadedBooks)
            AppUtils.bookmarkStore.moveTag(item.itemType, item.id, AppUtils.lastChecked, tagId("Krishna"));
        // The move was done directly in the store, so the list must be reloaded before its rows
        // are read.
        krishna.refreshList();
        assertEquals(tagId("Krishna"), AppUtils.bookmarkStore.getTagCategoryId(tagId("Partha")));
        assertEquals("Partha", item(krishna, 1).text.toString());
        krishna.findViewById(R.id.btn_cancel).performClick();   // done with the clipboard
        // Cancel clears the clipboard and sets AppUtils.lastChecked back to -1.
        assertEquals(-1, AppUtils.lastChecked);

        selectAndAct(krishna, 1, R.id.folder_menu_delete);
        // Delete acts at once with no confirmation dialog, so the tag is already gone when
        // selectAndAct returns.
        assertEquals(-1, tagId("Partha"));
        assertEquals(1, krishna.getListAdapter().getCount());   // only the way up is left
    }

    @Test
    public void selectionBarCutsTheFirstRowAndForgetsACancelledRename() throws Exception {
        AppUtils.bookmarkStore.insertTag("Krishna", 0);
        RootTagsList root = Robolectric.buildActivity(RootTagsList.class,
                new Intent(RuntimeEnvironment.getApplication(), RootTagsList.class)).setup().get();
        selectAndAct(root, 0, R.id.folder_menu_cut);
        // Cut on the only row copies that topic into AppUtils.loadedBooks.
        assertEquals(1, AppUtils.loadedBooks.size());
        assertEquals("Krishna", AppUtils.loadedBooks.get(0).text.toString());

        selectAndAct(root, 0, R.id.folder_menu_rename);
        // The negative button cancels the rename without changing anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The bar is closed by hand through the same private field selectAndAct reads; finish runs
        // the callback's onDestroyActionMode before the queue is checked.
        Field f = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        f.setAccessible(true);
        ((ActionMode) f.get(root.getListView())).finish();   // the selection bar is closed
        assertTrue(AppUtils.downloadQueue.isEmpty());
    }
}
