/*
 * Tests the library screen's book list and its reading list of books in progress. readInReader
 * stores a reading record through the reader's view model before the screen is built. laidOut
 * gives a RecyclerView a fixed size and lays it out, so its view holders exist for the test to
 * click. Opening a reading item works with one item and is blocked by the licence check when there
 * are two.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syvero.reader.adapter.cLibReadingAdapter;
import com.syvero.reader.viewmodel.aDisplayTextActVM;
import com.syvero.reader.viewmodel.cLibViewModel;
import com.syvero.reader.viewmodel.aDisplayTextFragVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    @Test
    public void libraryListsTheBooksAndOpensTheBookOrTheSongList() {
        cLibraryAct lib = Robolectric.buildActivity(cLibraryAct.class, new Intent()).setup().get();
        RecyclerView books = laidOut(lib.findViewById(R.id.books_recycler));
        // Two books: BG at position 0 and SB at position 1.
        assertEquals(2, books.getAdapter().getItemCount());
        assertTrue(AcceptTermsTest.hasText(books, "Bhagavad-gita (eng)"));
        assertTrue(AcceptTermsTest.hasText(books, "Srimad-Bhagavatam (eng)"));
        assertTrue(AcceptTermsTest.hasText(books, "Canto One: Creation")); // a volume book shows its songs
        assertTrue(AcceptTermsTest.hasText(books, "Creation"));            // with their subtitles

        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(lib).getNextStartedActivity();
        assertEquals(aDisplayBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(PrefKeys.bookId));
        // Book 1 opens its book screen with its three levels.
        assertEquals(3, next.getIntExtra(PrefKeys.levels, 0));

        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        next = shadowOf(lib).getNextStartedActivity();
        // Book 2 opens the song list screen instead.
        assertEquals(OldChapterSongList.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra(PrefKeys.bookId));
    }

    @Test
    public void aBookReadInTheReaderIsListedWithItsProgressAndTimeAndCanBeFinished() {
        // Text row 1 at 40 percent after 600 seconds of reading.
        readInReader(1, 40, 600);
        cLibraryAct lib = Robolectric.buildActivity(cLibraryAct.class, new Intent()).setup().get();
        RecyclerView reading = laidOut(lib.findViewById(R.id.reading_recycler));
        assertEquals(1, reading.getAdapter().getItemCount());
        View row = reading.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bhagavad-gita (eng)", text(row, R.id.title));
        assertEquals("Chapter 1: Observing the Armies", text(row, R.id.subtitle));
        // 600 seconds are shown as "10 min".
        assertEquals("10 min", text(row, R.id.reading_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reading_time).getVisibility());
        // 4200 s are 70 minutes: one full hour, counted as one day at one reading hour a day, plus
        // 10 minutes left over.
        assertEquals("1 days, 10 min", cLibViewModel.formatDuration(4200));   // a day is PREF_READ_HRS_PER_DAY (1) hours read
        // The progress bar shows the stored 40.
        assertEquals(40, ((com.daimajia.numberprogressbar.NumberProgressBar) row.findViewById(R.id.readingProgress)).getProgress());

        row.performClick();
        Intent reader = shadowOf(lib).getNextStartedActivity();
        assertEquals(AppUtils.getDisplayActivityClass().getName(), reader.getComponent().getClassName());
        // The row opens the reader at the saved text row.
        assertEquals(1L, reader.getLongExtra(PrefKeys.rowId, 0));

        ((cLibReadingAdapter.ReadingHolder) reading.findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.finish_reading));
        // Confirms the finish question, and idle runs the work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        lib.findViewById(R.id.icon).performClick(); // the reading tab's toggle: show the finished list
        laidOut(reading);
        row = reading.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bhagavad-gita (eng)", text(row, R.id.title));
        // A finished item shows the total reading time, still 10 min here.
        assertTrue(text(row, R.id.reading_time).endsWith("Reading took 10 min"));
        // After the toggle the app reports reading tab mode 1.
        assertEquals(1, AppUtils.getReadingTabMode());
    }

    @Test
    public void moreThanOneReadingItemStaysBehindTheLicenceCheck() {
        readInReader(1, 40, 600);
        // A second record, text row 4 at 10 percent after 60 seconds, makes two reading items.
        readInReader(4, 10, 60);
        cLibraryAct lib = Robolectric.buildActivity(cLibraryAct.class, new Intent()).setup().get();
        RecyclerView reading = laidOut(lib.findViewById(R.id.reading_recycler));
        assertEquals(2, reading.getAdapter().getItemCount());
        reading.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        // With two items the click starts nothing and shows the locked message instead.
        assertNull(shadowOf(lib).getNextStartedActivity());
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(locked).getMessage().toString().contains(lib.getString(R.string.msg_extended_reading_disabled)));
    }

    /** Saves a reading record of the text with the given textnums id as the reader does (aDisplayTextFragment.saveReadingPosition). */
    private static void readInReader(long textRowId, int progress, long seconds) {
        Bundle args = new Bundle();
        args.putString(PrefKeys.language, "eng");
        args.putString(PrefKeys.dbTypePref, "texts");
        args.putLong(PrefKeys.rowId, textRowId);
        aDisplayTextFragVM vm = new aDisplayTextFragVM();
        vm.loadForActivity(args, new aDisplayTextActVM());
        // saveNote must report success, or the library would have no record to list.
        assertTrue(vm.saveNote(0, progress, seconds, false, true));
    }

    static RecyclerView laidOut(RecyclerView rv) {
        // Exact 1000 by 3000 measure specs give the list a size; without a layout pass the view
        // holders looked up later would be null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
