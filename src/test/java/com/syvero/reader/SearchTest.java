/*
 * Covers full-text search on the English sample: building and dropping the FTS3 index, the locked
 * search icon and the search history, paged results in aSearchResultsActivity, a search with no
 * hits, and the older results screen reached from a chapter's search intent. Most tests first
 * build the index through the main menu and wait for its progress dialog to close. The results
 * screens finish behind the licence dialog, so the tests check that dialog and then inspect the
 * list the activity built anyway. They lay out the RecyclerView by hand or run the old screen's
 * search task through reflection.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The main screen is built fresh for each test, and its menu builds and drops the index and
     * clears the history.
     */
    private cCentral central;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
        central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();
    }

    /** The main menu's "create index": fills the FTS3 table textindex on a thread behind a progress dialog. */
    private ProgressDialog buildIndex() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_create_index);
        // The dialog opened last is taken to be the index progress dialog, and the wait polls
        // until the build closes it.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitUntil("the search index", () -> !progress.isShowing());
        return progress;
    }

    /** How many times LicenseChecker.checkFeature has shown its dialog for a locked feature. */
    static int lockedDialogs() {
        // This counts every shown AlertDialog with the feature-not-supported title, so tests
        // compare counts before and after an action. String.valueOf keeps a dialog without a title
        // from breaking the comparison.
        String title = AppUtils.resources.getString(R.string.header_feature_not_supported);
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                n++;
        return n;
    }

    static void assertLockedDialog() {
        assertTrue("the licence dialog", lockedDialogs() > 0);
    }

    /** The intent AppUtils.showSearchDialog builds for a search of the whole gitabase. */
    private Intent resultsIntent(String query, int searchIn) {
        Intent i = new Intent(central, aSearchResultsActivity.class);
        // An empty book, song and chapter mean no narrowing, so the whole gitabase is searched in
        // the default sort order.
        i.putExtra(PrefKeys.bookId, "");
        i.putExtra(PrefKeys.song, "");
        i.putExtra(PrefKeys.chapter, "");
        i.putExtra(PrefKeys.queryWord, query);
        i.putExtra(PrefKeys.dbType, "texts");
        i.putExtra(PrefKeys.dbLangPref, "eng");
        i.putExtra(PrefKeys.searchIn, searchIn);
        i.putExtra(PrefKeys.sortResultsBy, R.id.sort_default);
        return i;
    }

    private static RecyclerView resultList(aSearchResultsActivity act) {
        RecyclerView rv = act.findViewById(R.id.recycler);
        // The adapter is set only once the search has run, so its arrival is polled.
        TestSupport.waitUntil("the results", () -> rv.getAdapter() != null);
        // An exact 1000 × 3000 measure and layout let the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    @Test
    public void buildsTheSearchIndexAndDropsIt() {
        GitaDatabase db = AppUtils.getDatabase();
        assertFalse(db.tableExists("textindex"));
        assertEquals(5, buildIndex().getProgress());   // one row for each text
        // The FTS query for Kurukshetra over the whole gitabase finds one text.
        Cursor c = db.searchTexts("Kurukshetra", "textindex", "", "", "", "", 0);
        assertEquals(1, c.getCount());
        c.close();
        TestSupport.pickMainMenuItem(central, R.id.mmenu_drop_index);
        // The drop menu item removes the table again.
        assertFalse(db.tableExists("textindex"));
    }

    @Test
    public void searchIconIsLockedAndTheHistoryKeepsEachQueryOnce() {
        int locked = lockedDialogs();
        central.findViewById(R.id.helpicon).performClick();   // the search icon of the books tab
        TestSupport.idle();
        // Exactly one more licence dialog appears, and it is not the search dialog with its
        // search_word field.
        assertEquals(locked + 1, lockedDialogs());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.search_word));

        // The quoted and unquoted Sanjaya said count as one query. Three additions leave two
        // entries separated by @@@, and the last one used is kept unquoted.
        AppUtils.addSearchHistory("\"Sanjaya said\"");
        AppUtils.addSearchHistory("Arjuna");
        AppUtils.addSearchHistory("Sanjaya said");
        assertEquals(2, AppUtils.getSearchHistory().split("@@@").length);
        assertTrue(AppUtils.getSearchHistory().contains("Arjuna"));
        assertEquals("Sanjaya said", AppUtils.prefs.getString("GBSearchHistoryLAST_Used", ""));
        TestSupport.pickMainMenuItem(central, R.id.mmenu_clear_search_history);
        assertEquals("", AppUtils.getSearchHistory());
    }

    @Test
    public void resultsArePagedAndOpenTheVerse() {
        SQLiteDatabase sql = AppUtils.getDatabase().getDatabase();
        for (int n = 6; n <= 16; n++) {   // eleven more hits, so that the results take two pages
            // Each hit gets a texts row and a textnums row in book 1, song 0, chapter 2, with text
            // number n.
            sql.execSQL("INSERT INTO texts (_id, translit_srch, transl2, comment) VALUES (" + n + ", '', 'Sanjaya spoke " + n + "', '')");
            sql.execSQL("INSERT INTO textnums (_id, book_id, song, ch_no, txt_no, text_id) VALUES (" + n + ", 1, 0, 2, '" + n + "', " + n + ")");
        }
        buildIndex();
        aSearchResultsActivity act = Robolectric.buildActivity(aSearchResultsActivity.class,
                resultsIntent("Sanjaya", R.id.radio_search_everywhere)).setup().get();
        assertTrue(act.isFinishing());   // the licence check refuses, the screen is built behind it
        assertLockedDialog();

        RecyclerView rv = resultList(act);
        // The three sample hits and the eleven added rows make 14.
        assertEquals("Search in everywhere for TEXTS: 14 results",
                ((TextView) act.findViewById(R.id.textSearchWord)).getText().toString());
        assertEquals(11, rv.getAdapter().getItemCount());   // the first page and the loading row
        // Position 10 is the loading row, which has view type 0.
        assertEquals(0, rv.getAdapter().getItemViewType(10));
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1", ((TextView) first.findViewById(R.id.srch_seq_num)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.srch_entry)).getText().toString().contains("O Sanjaya"));

        // Advancing the main looper by 300 ms lets the second page load. The loading row gives way
        // to the four remaining hits: 10 + 4 = 14.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(14, rv.getAdapter().getItemCount());

        // The list is laid out again so the updated rows have view holders before the first one is
        // clicked.
        rv.layout(0, 0, 1000, 3000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent verse = shadowOf(act).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), verse.getComponent().getClassName());
        assertEquals(1L, verse.getLongExtra(PrefKeys.rowId, 0));
        // The verse opens at row 1, and the query is passed on to the reader.
        assertEquals("Sanjaya", verse.getStringExtra(PrefKeys.searchQuery));
    }

    @Test
    public void searchWithoutHitsSaysSo() {
        buildIndex();
        aSearchResultsActivity act = Robolectric.buildActivity(aSearchResultsActivity.class,
                resultsIntent("Sanjaya", R.id.radio_search_sanskrit)).setup().get();
        RecyclerView rv = resultList(act);
        assertEquals("Search in Sanskrit for TEXTS: 0 results",
                ((TextView) act.findViewById(R.id.textSearchWord)).getText().toString());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchIntentOfTheChapterShowsTheOldResults() throws Exception {
        buildIndex();
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.setClass(central, cDisplayChapter.class);
        search.putExtra(PrefKeys.BOOK_ID, "1");
        search.putExtra(PrefKeys.CHAPTER_NUM, "1");
        search.putExtra(PrefKeys.LANGUAGE, "eng");
        search.putExtra(PrefKeys.DB_NAME, "texts");
        search.putExtra(SearchManager.QUERY, "Sanjaya");
        // A search intent sent to the chapter screen is forwarded to DisplaySearchResults_Old.
        cDisplayChapter chapter = Robolectric.buildActivity(cDisplayChapter.class, search).setup().get();
        Intent forwarded = shadowOf(chapter).getNextStartedActivity();
        assertEquals(DisplaySearchResults_Old.class.getName(), forwarded.getComponent().getClassName());

        DisplaySearchResults_Old old = Robolectric.buildActivity(DisplaySearchResults_Old.class, forwarded).setup().get();
        assertTrue(old.isFinishing());
        assertLockedDialog();
        // the search the licence check guards (showLoadingAndSearch -> SearchTask)
        Constructor<?> task = Class.forName(DisplaySearchResults_Old.class.getName() + "$SearchTask")
                .getDeclaredConstructor(DisplaySearchResults_Old.class);
        // SearchTask is an inner class, so its constructor takes the outer activity. Reflection
        // builds it and runs it even though the screen has finished behind the lock.
        task.setAccessible(true);
        ((AsyncTask<Void, Void, Integer>) task.newInstance(old)).execute();
        // Polls until the task has set the list adapter.
        TestSupport.waitUntil("the old results", () -> old.getListAdapter() != null);

        // Limited to bg chapter 1, the search finds two verses.
        assertEquals("Search in everywhere for bg 1: 2 results",
                ((TextView) old.findViewById(R.id.textSearchWord)).getText().toString());
        ListView list = old.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.srch_entry)).getText().toString().contains("Sanjaya said"));
        // The second row opens its verse at row 2.
        list.performItemClick(row, 1, 1);
        Intent verse = shadowOf(old).getNextStartedActivity();
        assertEquals(2L, verse.getLongExtra(PrefKeys.rowId, 0));
    }
}
