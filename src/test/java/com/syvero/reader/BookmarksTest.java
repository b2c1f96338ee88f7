/*
 * Robolectric tests save bookmarks from the verse reader and from the chapter screen, read them
 * back through the bookmark store and open them again, checking the intents the app starts. The
 * helpers build the same intents the app's screens build, and find and click an entry in the popup
 * menu opened last. A further test saves three bookmarks straight into the store and checks that
 * one song's bookmark survives a later save for another song. Each test starts with the English
 * data installed by setUp.
 */
package com.syvero.reader;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /** The intent the book screen builds for a chapter of BG (book 1, levels 3). */
    static Intent chapterIntent(String chapter) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cDisplayChapter.class);
        i.putExtra(PrefKeys.BOOK_ID, "1");
        i.putExtra(PrefKeys.chapterNum, chapter);
        i.putExtra(PrefKeys.LANGUAGE, "eng");
        i.putExtra(PrefKeys.DB_NAME, "texts");
        return i;
    }

    /** Clicks the item with the given id in the popup menu shown last. */
    static void clickPopupItem(int id) {
        // The shadow application keeps the popup window shown last; its content view holds the
        // ListView of menu entries.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list may sit at any depth inside the popup's content, hence the recursive search.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                // The click runs the menu's listener; idle then lets any work it posted finish
                // before the caller asserts.
                list.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        // Reached only when no entry has the id, so a missing menu item fails the test.
        throw new AssertionError("no such menu item");
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** The intent cDisplayChapter builds for a tapped verse (cDisplayChapter.java:457-467). */
    static Intent verseIntent(long rowId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppUtils.getDisplayActivityClass());
        i.putExtra(PrefKeys.ROW_ID, rowId);
        i.putExtra(PrefKeys.LANGUAGE, "eng");
        i.putExtra(PrefKeys.DB_NAME, "texts");
        return i;
    }

    static aDisplayTextFragment currentPage(aDisplayTextAct act) {
        // The pager adapter keeps the fragments it has created; the one at the current item is the
        // page on screen.
        return ((com.syvero.reader.adapter.DisplayTextPagerAdapter) act.m_vp.getAdapter()).getCachedFragment(act.m_vp.getCurrentItem());
    }

    @Test
    public void readerBookmarkKeepsTheScrollPositionAndOpensTheVerseAgain() {
        aDisplayTextAct act = Robolectric.buildActivity(aDisplayTextAct.class, verseIntent(2)).setup().get();
        TestSupport.idle();
        act.onOptionsItemSelected(new RoboMenuItem(R.id.tmenu_bookmark));
        TestSupport.idle();
        ShadowWebView web = shadowOf((WebView) currentPage(act).webview_std);
        // JavaScript does not run under Robolectric, so the test checks that the reader asked the
        // page for its scroll offset and answers the callback itself.
        assertTrue(web.getLastEvaluatedJavascript().contains("getScroll()"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("240.5");   // the page answers its scroll offset
        Cursor bm = AppUtils.bookmarkStore.queryBookmarks(1, 0, "texts", "eng");
        assertTrue(bm.moveToFirst());
        assertEquals(2, bm.getLong(bm.getColumnIndex(UserDataHelper.bmTextIdColumn)));
        // The page answers 240.5 and the store holds 240: the fractional part is dropped before
        // saving.
        assertEquals(240, bm.getLong(bm.getColumnIndex(UserDataHelper.bmScrollColumn)));
        bm.close();

        act.mNavigationView.getHeaderView(0).findViewById(R.id.btn_bookmark).performClick();   // drawer: go to bookmark
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AppUtils.getDisplayActivityClass().getName(), next.getComponent().getClassName());
        // Going to the bookmark passes the saved row id and scroll in the intent, so the reader
        // can return to the same spot.
        assertEquals(2, next.getLongExtra(PrefKeys.rowId, 0));
        assertEquals(240, next.getIntExtra(PrefKeys.scroll, 0));
    }

    @Test
    public void chapterBookmarkIsSavedAndOpenedAgain() {
        cDisplayChapter chapter = Robolectric.buildActivity(cDisplayChapter.class, chapterIntent("2")).setup().get();
        TestSupport.waitUntil("the verses", () -> chapter.getListView().getAdapter() != null);
        // The header icon opens the popup menu that clickPopupItem then picks from.
        chapter.findViewById(R.id.header_icon).performClick();
        clickPopupItem(R.id.tmenu_bookmark);
        assertEquals(chapter.getString(R.string.message_Bookmarked), ShadowToast.getTextOfLatestToast());
        Cursor bm = AppUtils.bookmarkStore.queryBookmarks(1, 0, "texts", "eng");
        assertTrue(bm.moveToFirst());
        // The chapter id is stored as one comma-separated string; for chapter 2 of book 1 the
        // chapter screen saves "1,0,2,3".
        assertEquals("1,0,2,3", bm.getString(bm.getColumnIndex(UserDataHelper.bmChapterIdColumn)));
        bm.close();

        chapter.findViewById(R.id.header_icon).performClick();
        clickPopupItem(R.id.tmenu_goto_bookmark);
        Intent next = shadowOf(chapter).getNextStartedActivity();
        assertEquals(cDisplayChapter.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(PrefKeys.bookId));
        assertEquals("2", next.getStringExtra(PrefKeys.chapterNum));
        assertEquals("Contents of the Gita", next.getStringExtra(PrefKeys.chapterTitle));
        // Building a new screen from the emitted intent shows that the intent alone is enough to
        // display the chapter again.
        cDisplayChapter reopened = Robolectric.buildActivity(cDisplayChapter.class, next).setup().get();
        TestSupport.idle();
        assertTrue(AcceptTermsTest.hasText(reopened.getWindow().getDecorView(), "Contents of the Gita"));
    }

    @Test
    public void bookmarkOfOneSongLeavesTheOtherSongsBookmark() {
        // The second and third saves each differ from the first in one argument; the query with 2
        // and 2 must still find the row labelled SB 2.1, so the later save for SB 1.2 did not
        // replace it.
        AppUtils.bookmarkStore.saveBookmark("2", "1", "1", 1, "SB 1.1", 0, 0, "eng", "texts");
        AppUtils.bookmarkStore.saveBookmark("2", "2", "1", 1, "SB 2.1", 0, 0, "eng", "texts");
        AppUtils.bookmarkStore.saveBookmark("2", "1", "1", 2, "SB 1.2", 0, 0, "eng", "texts");
        Cursor bm = AppUtils.bookmarkStore.queryBookmarks(2, 2, "texts", "eng");
        assertTrue(bm.moveToFirst());
        assertEquals("SB 2.1", bm.getString(bm.getColumnIndex(UserDataHelper.bmLabelColumn)));
        bm.close();
    }
}
