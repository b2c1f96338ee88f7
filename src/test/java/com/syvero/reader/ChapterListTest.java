/*
 * Opens chapter screens of book 1 with the intent the chapter list builds and checks the verse
 * list, the clicks that leave it, and the note counters shown beside verses. openChapter returns
 * the ActivityController rather than the activity, so a test can replay lifecycle steps such as
 * pause and resume on the same screen. A note is saved through the reader's view model before the
 * chapter opens, because the counters come from stored notes.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syvero.reader.viewmodel.aDisplayTextActVM;
import com.syvero.reader.viewmodel.aDisplayTextFragVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.syvero.reader.AcceptTermsTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    @Test
    public void chapterListsItsVersesOpensTheReaderAndTheNextChapter() {
        cDisplayChapter chapter = openChapter("1", "Observing the Armies").get();
        // The header combines the book title, its language code and the chapter number.
        assertTrue(hasText(chapter.findViewById(R.id.title), "Bhagavad-gita (eng). Chapter 1"));
        ListView verses = chapter.getListView();
        assertEquals(3, verses.getAdapter().getCount()); // the chapter's intro and its two verses
        // Position 1 is the first verse, because position 0 is the chapter's intro row.
        View first = verses.getAdapter().getView(1, null, verses);
        assertTrue(hasText(first, "1.1"));
        assertTrue(hasText(first, "Dhritarashtra said"));

        shadowOf(verses).performItemClick(0); // the intro row opens the chapter's introduction
        Intent intro = shadowOf(chapter).getNextStartedActivity();
        assertEquals(DisplayIntro.class.getName(), intro.getComponent().getClassName());
        DisplayIntro shown = Robolectric.buildActivity(DisplayIntro.class, intro).setup().get();
        assertTrue(hasText(shown.findViewById(R.id.intro_text), "Arjuna sees the armies"));

        // Position 2 is the second verse, so the reader is started on text row 2.
        shadowOf(verses).performItemClick(2);
        Intent reader = shadowOf(chapter).getNextStartedActivity();
        assertEquals(AppUtils.getDisplayActivityClass().getName(), reader.getComponent().getClassName());
        assertEquals(2L, reader.getLongExtra(PrefKeys.ROW_ID, 0));

        chapter.findViewById(R.id.btnPrev).performClick(); // the first chapter has no previous one
        // A null result means no activity was started at all.
        assertNull(shadowOf(chapter).getNextStartedActivity());
        chapter.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(chapter).getNextStartedActivity();
        assertEquals(cDisplayChapter.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra(PrefKeys.CHAPTER_NUM));
        cDisplayChapter second = Robolectric.buildActivity(cDisplayChapter.class, next).setup().get();
        // The verses load in the background and the list has no adapter until they arrive;
        // asserting earlier would see nothing.
        TestSupport.waitUntil("the verses", () -> second.getListView().getAdapter() != null);
        // The next chapter's title shows once its verses have loaded.
        assertTrue(hasText(second.findViewById(R.id.titlebar2), "Contents of the Gita"));
    }

    @Test
    public void noteCountersOfTheVersesFollowTheLicenceAndShowOnReturnFromTheReader() {
        // a note saved on verse 1.1 the way the reader saves it (aDisplayTextFragment.showAddNoteDialog)
        Bundle args = new Bundle();
        args.putString(PrefKeys.language, "eng");
        args.putString(PrefKeys.dbTypePref, "texts");
        args.putLong(PrefKeys.rowId, 1L);
        aDisplayTextFragVM reader = new aDisplayTextFragVM();
        // The bundle selects language, database type and text row 1, the verse 1.1 that the
        // counter row later shows.
        reader.loadForActivity(args, new aDisplayTextActVM());
        // insertNote returns -1 when it fails, so any other id means the note was stored.
        assertTrue(reader.insertNote(3, 1, -1, -1, 0, "what did my sons do", "", "a note", "") != -1);

        ActivityController<cDisplayChapter> ctrl = openChapter("1", "Observing the Armies");
        ListView verses = ctrl.get().getListView();
        // notes in chapter lists are a licensed feature (6745634): locked here, the first load shows no counters
        assertFalse(AppUtils.licenseChecker.isFeatureUnlocked(6745634));
        // Row 1 is verse 1.1, which already has one note, yet its bar is hidden on this first
        // load.
        View bar = verses.getAdapter().getView(1, null, verses).findViewById(R.id.user_notes_bar);
        assertEquals(View.GONE, bar.getVisibility());

        ctrl.pause().resume(); // back from the reader: onResume reloads the counters
        View row = verses.getAdapter().getView(1, null, verses);
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_notes_bar).getVisibility());
        // The counter shows the single note saved above.
        assertTrue(hasText(row.findViewById(R.id.counter_of_notes), "1"));
        // Row 2, verse 1.2, has no notes, so its bar stays hidden even after the reload.
        assertEquals(View.GONE, verses.getAdapter().getView(2, null, verses).findViewById(R.id.user_notes_bar).getVisibility());
    }

    /** Opens chapter n of book 1 with the intent ChaptersAdapter.openChapter builds, and waits for its verses. */
    static ActivityController<cDisplayChapter> openChapter(String n, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cDisplayChapter.class);
        intent.putExtra(PrefKeys.bookId, "1");
        intent.putExtra(PrefKeys.chapterNum, n);
        intent.putExtra(PrefKeys.chapterTitle, title);
        intent.putExtra(PrefKeys.chapterIntro, "Arjuna sees the armies");
        intent.putExtra(PrefKeys.levels, 3);
        intent.putExtra(PrefKeys.language, "eng");
        intent.putExtra(PrefKeys.dbTypePref, "texts");
        intent.putExtra(PrefKeys.singleChapter, false);
        intent.putExtra(PrefKeys.songId, "1");
        // setup() runs create, start and resume, so the screen is already resumed when the wait
        // starts.
        ActivityController<cDisplayChapter> ctrl = Robolectric.buildActivity(cDisplayChapter.class, intent).setup();
        // Waits for the background load, so callers can read the verse list at once.
        TestSupport.waitUntil("the verses", () -> ctrl.get().getListView().getAdapter() != null);
        return ctrl;
    }
}
