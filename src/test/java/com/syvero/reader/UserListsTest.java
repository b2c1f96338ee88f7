/*
 * Robolectric tests of the user lists: quotes, questions, notes and tags saved through
 * AppUtils.bookmarkStore or NotesTest and shown by UserNotesActivity subclasses. Each test inserts
 * its rows first, then builds the list activity and reads SearchResult items from its ListAdapter
 * through tab and item. Two tests open the lists the way the reader's menu and the chapter's
 * header popup do, and the chapter list is also checked behind its licence lock.
 */
package com.syvero.reader;

import android.content.Intent;
import android.widget.ListAdapter;

import com.syvero.reader.userlists.NotesList;
import com.syvero.reader.userlists.QuestionsList;
import com.syvero.reader.userlists.QuotesList;
import com.syvero.reader.userlists.RootTagsList;
import com.syvero.reader.userlists.TextNotesList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /**
     * The adapter must hold SearchResult items, or the cast throws.
     */
    static SearchResult item(ListAdapter list, int position) {
        return (SearchResult) list.getItem(position);
    }

    /**
     * Builds the list activity from an explicit-class intent, runs setup through create, start and
     * resume, and returns the adapter it filled.
     */
    static ListAdapter tab(Class<? extends UserNotesActivity> list) {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), list);
        return Robolectric.buildActivity(list, intent).setup().get().getListAdapter();
    }

    @Test
    public void centralTabsListQuotesQuestionsNotesAndTopics() {
        // A quote of verse 1 with its text and empty remaining strings; the quotes tab is expected
        // to list it with the reference "bg 1.1".
        AppUtils.bookmarkStore.insertNoteDetailed("texts", "eng", 1, 0, 1, "1", 1, 1, 0, 0, 0, 0L,
                "O Sanjaya, what did my sons do?", "", "", "");
        NotesTest.insertVerseNote(2, "", "Why did he go to Drona?");
        // The test expects the first note in the questions tab and this one in the notes tab; its
        // id is kept for the tagging below.
        long note = NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        AppUtils.bookmarkStore.insertTag("Diplomacy", 0);
        // The tag is looked up by name and attached to that note, so the notes tab shows
        // "Diplomacy" among its tag names.
        AppUtils.bookmarkStore.addTagging(TagsTest.tagId("Diplomacy"), note);

        // cCentral.setupTabs starts each tab as new Intent().setClass(this, <list>.class); its TabActivity host
        // (LocalActivityManager) cannot launch child activities under Robolectric, so each tab is started alone
        ListAdapter quotes = tab(QuotesList.class);
        assertEquals(1, quotes.getCount());
        assertEquals("O Sanjaya, what did my sons do?", item(quotes, 0).text);
        assertEquals("bg 1.1", item(quotes, 0).reference);

        ListAdapter questions = tab(QuestionsList.class);
        assertEquals(1, questions.getCount());
        assertEquals("Why did he go to Drona?", item(questions, 0).comment);

        ListAdapter notes = tab(NotesList.class);
        assertEquals(1, notes.getCount());
        assertEquals("Duryodhana is a diplomat", item(notes, 0).comment);
        assertEquals("Diplomacy", item(notes, 0).tagNames);

        ListAdapter topics = tab(RootTagsList.class);
        assertEquals(1, topics.getCount());
        // The topics tab lists the tag itself as an item.
        assertEquals("Diplomacy", item(topics, 0).text);
    }

    @Test
    public void readerOpensTheNotesOfTheVerse() {
        NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        aDisplayTextAct act = Robolectric.buildActivity(aDisplayTextAct.class, BookmarksTest.verseIntent(2)).setup().get();
        // Lets the reader finish its pending work before the menu item is chosen.
        TestSupport.idle();
        // Choosing the all-notes menu item starts TextNotesList for the verse being read.
        act.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_allnotes));
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(TextNotesList.class.getName(), open.getComponent().getClassName());
        TextNotesList list = Robolectric.buildActivity(TextNotesList.class, open).setup().get();
        // The note inserted with 3 is the one listed for the reader opened with verseIntent(2).
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Duryodhana is a diplomat", item(list.getListAdapter(), 0).comment);
    }

    @Test
    public void chapterNotesAreBehindTheLicence() {
        NotesTest.insertVerseNote(3, "", "Duryodhana is a diplomat");
        NotesTest.insertVerseNote(2, "", "Why did he go to Drona?");
        cDisplayChapter chapter = Robolectric.buildActivity(cDisplayChapter.class, BookmarksTest.chapterIntent("1")).setup().get();
        // The chapter's adapter is set asynchronously, so the header icon is used only after it
        // appears.
        TestSupport.waitUntil("the verses", () -> chapter.getListView().getAdapter() != null);
        chapter.findViewById(R.id.header_icon).performClick();
        BookmarksTest.clickPopupItem(R.id.tmenu_allnotes);
        FavouritesTest.assertLockedDialog();
        // The lock dialog shows and no notes list is started.
        assertEquals(null, shadowOf(chapter).getNextStartedActivity());

        // what the check guards: the chapter's notes list as cDisplayChapter.openAllNotes starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterNotesList.class);
        intent.putExtra(PrefKeys.NOTES_CHAPTER_NUM, "1");
        intent.putExtra(PrefKeys.BOOK_ID, "1");
        intent.putExtra(PrefKeys.BOOK_CODE, "BG");
        intent.putExtra(PrefKeys.NOTES_SONG_ID, "0");
        intent.putExtra(PrefKeys.LANGUAGE, "eng");
        intent.putExtra(PrefKeys.SOURCE_NAME, "texts");
        intent.putExtra(PrefKeys.BOOK_LEVELS, 3);
        intent.putExtra(PrefKeys.NOTES_CHAPTER_LABEL, "1");
        ChapterNotesList list = Robolectric.buildActivity(ChapterNotesList.class, intent).setup().get();
        // Both notes of chapter 1 are listed, the question among them.
        assertEquals(2, list.getListAdapter().getCount());
        assertTrue(AcceptTermsTest.hasText(list.getWindow().getDecorView(), "Why did he go to Drona?"));
    }
}
