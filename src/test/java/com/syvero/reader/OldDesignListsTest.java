/*
 * Robolectric tests of the older list screens. A shared verse reference is handled by the share
 * receiver, and the book list shown for a reference is filtered by its levels. The song list of a
 * four-level book opens a song's contents. Song rows show their own colours and drop them when the
 * list reuses a row. English data is installed before each test, and the colour test adds rows to
 * the songs table directly.
 */
package com.syvero.reader;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syvero.reader.AcceptTermsTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldDesignListsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    @Test
    public void sharedReferenceListsTheBooksWithThatLevelAndOpensTheVerse() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "1.2");
        // The shared text is only "1.2", a reference with no book in it.
        SRReceiver receiver = Robolectric.buildActivity(SRReceiver.class, share).setup().get();
        // the share receiver is a licensed feature: locked here, it closes without opening anything
        assertFalse(AppUtils.licenseChecker.isFeatureUnlocked(6745643));
        assertTrue(receiver.isFinishing());
        assertNull(shadowOf(receiver).getNextStartedActivity());

        // what the check guards: a reference without a book opens the book list filtered by the reference's levels
        receiver = Robolectric.buildActivity(SRReceiver.class).get();
        receiver.reference = "1.2";
        // The first listed text key, the English data installed in setUp.
        receiver.handleReference(AppUtils.libraryManager.listTextKeys().get(0));
        Intent list = shadowOf(receiver).getNextStartedActivity();
        assertEquals(OldBookList.class.getName(), list.getComponent().getClassName());

        OldBookList books = Robolectric.buildActivity(OldBookList.class, list).setup().get();
        // The title joins the select-book string and the reference with a space.
        assertTrue(hasText(books.findViewById(R.id.title), books.getString(R.string.title_select_book) + " 1.2"));
        ListView rows = books.getListView();
        assertEquals(1, rows.getAdapter().getCount()); // only BG has 3 levels
        View bg = rows.getAdapter().getView(0, null, rows);
        assertTrue(hasText(bg, "Bhagavad-gita (eng)"));
        // Clicking the row opens the reader on the row the reference names and closes the list.
        shadowOf(rows).performItemClick(0);
        Intent reader = shadowOf(books).getNextStartedActivity();
        assertEquals(AppUtils.getDisplayActivityClass().getName(), reader.getComponent().getClassName());
        assertEquals(2L, reader.getLongExtra(PrefKeys.rowId, 0)); // BG 1.2
        assertTrue(books.isFinishing());
    }

    /** The intent LibraryPagerAdapter.openBook builds for a book of 4 levels (SB). */
    private static Intent songsIntent() {
        // Four levels make the book list songs before chapters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldChapterSongList.class);
        intent.putExtra(PrefKeys.bookId, "2");
        intent.putExtra(PrefKeys.bookTitle, "Srimad-Bhagavatam (eng)");
        intent.putExtra(PrefKeys.levels, 4);
        intent.putExtra(PrefKeys.language, "eng");
        intent.putExtra(PrefKeys.dbTypePref, "texts");
        return intent;
    }

    @Test
    public void songListOfAVolumeBookOpensTheSongsChapters() {
        OldChapterSongList songs = Robolectric.buildActivity(OldChapterSongList.class, songsIntent()).setup().get();
        assertTrue(hasText(songs.findViewById(R.id.title), "Srimad-Bhagavatam (eng)"));
        // The second title bar shows the book's author.
        assertTrue(hasText(songs.findViewById(R.id.titlebar2), "Vyasa"));
        ListView rows = songs.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        View canto = rows.getAdapter().getView(0, null, rows);
        assertTrue(hasText(canto, "Canto One: Creation"));
        // The row shows both the song's full title and its short name.
        assertTrue(hasText(canto, "Creation"));

        // Clicking the row view itself opens the song's contents screen, passing the song id as a
        // string.
        canto.performClick();
        Intent book = shadowOf(songs).getNextStartedActivity();
        assertEquals(aDisplayBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra(PrefKeys.songId));
        aDisplayBookActivity contents = Robolectric.buildActivity(aDisplayBookActivity.class, book).setup().get();
        TestSupport.idle();
        assertTrue(hasText(contents.findViewById(R.id.book_title), "Canto One: Creation"));
        // Takes the recycler of the pager's current page.
        androidx.recyclerview.widget.RecyclerView verses = LibraryTest.laidOut(
                com.syvero.reader.adapter.ChaptersPagerAdapter.findCurrentRecycler(contents.findViewById(R.id.viewPager)));
        assertEquals(2, verses.getAdapter().getItemCount()); // the song has one chapter: its verses are listed
        assertTrue(hasText(verses.findViewHolderForAdapterPosition(0).itemView, "O my Lord"));
    }

    @Test
    public void songRowsKeepTheirOwnColoursAndAReusedRowLosesThem() {
        SQLiteDatabase db = AppUtils.getDatabase().getDatabase();   // canto 1 has the colour 6D4C41
        // Canto 2 gets an empty colour and canto 3 a colour value, so the list has a row with no
        // colour between two coloured ones.
        db.execSQL("INSERT INTO songs VALUES (2, 2, 'Canto Two: The Cosmic Manifestation', 2, '', 2, 1, 1, 0, 0, 'Cosmos')");
        db.execSQL("INSERT INTO songs VALUES (2, 3, 'Canto Three: The Status Quo', 3, 'C62828', 2, 1, 1, 0, 0, 'Status')");
        OldChapterSongList songs = Robolectric.buildActivity(OldChapterSongList.class, songsIntent()).setup().get();
        ListView rows = songs.getListView();
        // The text colour of a fresh canto 2 row is the plain colour that the reused row must
        // return to.
        int plain = ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.title_entry)).getCurrentTextColor();
        View row = rows.getAdapter().getView(0, null, rows);
        View third = rows.getAdapter().getView(2, null, rows);
        // The stored colour gains a full alpha byte: 6D4C41 in the table reads back as 0xFF6D4C41.
        assertEquals(0xFF6D4C41, songColour(row));
        assertEquals(0xFFC62828, songColour(third));

        // Passing row as convertView makes the adapter rebind the canto 1 view for canto 2, as the
        // list does on scroll.
        rows.getAdapter().getView(1, row, rows);   // scrolled: the list reuses the row for canto 2
        assertTrue(hasText(row, "Canto Two: The Cosmic Manifestation"));
        // A row with no colour must clear the background and the text colours set by the earlier
        // binding, or canto 1's colour would show on canto 2.
        assertNull(row.findViewById(R.id.SongColor).getBackground());
        for (int id : new int[]{R.id.title_entry, R.id.subtitle_entry, R.id.bookmarkText})
            assertEquals(plain, ((TextView) row.findViewById(id)).getCurrentTextColor());
    }

    private static int songColour(View row) {
        // Reads the solid colour of the GradientDrawable that serves as the colour strip's
        // background.
        return ((GradientDrawable) row.findViewById(R.id.SongColor).getBackground()).getColor().getDefaultColor();
    }
}
