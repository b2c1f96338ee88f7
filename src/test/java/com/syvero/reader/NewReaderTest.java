/*
 * Robolectric tests of the new verse reader, aDisplayTextAct, together with static helpers that
 * LinksAndWordsTest and OldReaderTest reuse. verseIntent builds the intent for a row,
 * setDesignPref chooses the design, openReader creates the activity and lets queued work run, page
 * fetches a built fragment from the pager adapter, and html reads back the data that fragment
 * loaded. The tests cover both web view kinds, swiping between verses, the navigation drawer, and
 * deep links.
 */
package com.syvero.reader;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;

import com.syvero.reader.adapter.DisplayTextPagerAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /** The intent cDisplayChapter builds for a tapped verse (cDisplayChapter.java:457-467). */
    static Intent verseIntent(long rowId) {
        // getDisplayActivityClass picks the reader class from the design preference, so the same
        // intent opens the old reader or the new one.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppUtils.getDisplayActivityClass());
        i.putExtra(PrefKeys.ROW_ID, rowId);
        i.putExtra(PrefKeys.LANGUAGE, "eng");
        i.putExtra(PrefKeys.DB_NAME, "texts");
        return i;
    }

    static void setDesignPref(String value) {
        // commit writes synchronously, so the value is stored before the next activity reads it.
        AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_new_design_key), value).commit();
    }

    static aDisplayTextAct openReader(Intent intent) {
        aDisplayTextAct act = Robolectric.buildActivity(aDisplayTextAct.class, intent).setup().get();
        // TestSupport.idle runs the work posted during setup, so that the pages and their HTML
        // exist before callers inspect them.
        TestSupport.idle();
        return act;
    }

    static aDisplayTextFragment page(aDisplayTextAct act, int index) {
        // Only fragments the adapter has already built can be reached, so callers move the pager
        // to the index and idle first.
        return ((DisplayTextPagerAdapter) act.m_vp.getAdapter()).getCachedFragment(index);
    }

    /** The HTML the page loaded into its web view, whichever of the two it uses. */
    static String html(aDisplayTextFragment page) {
        // The design preference decides which of the two views a page has, as the first two tests
        // assert. This helper reads webview_x when webview_std is null.
        WebView wv = page.webview_std != null ? page.webview_std : page.webview_x;
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void systemWebViewShowsAllPartsOfTheVerse() {
        setDesignPref("android");
        aDisplayTextAct act = openReader(verseIntent(1));
        aDisplayTextFragment page = page(act, 0);
        assertNotNull(page.webview_std);
        assertNull(page.webview_x);
        String html = html(page);
        assertTrue(html.contains("<div class='verseSanskrit' id='verseSanskrit'>धर्मक्षेत्रे कुरुक्षेत्रे</div>"));
        assertTrue(html.contains("<div class='verseTranslit' id='verseTranslit'>dharma-kshetre kuru-kshetre</div>"));
        assertTrue(html.contains("id='verseTranslWBW'>dharma-kshetre - in the place of pilgrimage;"));
        assertTrue(html.contains("id='verseTransl2'>Dhritarashtra said: O Sanjaya"));
        assertTrue(html.contains("<div class='versePurport'>This purport explains the question of Dhritarashtra."));
        // The asset base URL lets relative references in the HTML resolve against the app's
        // bundled assets.
        assertEquals("file:///android_asset/", shadowOf(page.webview_std).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("1.1 Observing the Armies", act.m_toolbar.getSubtitle().toString());
    }

    @Test
    public void crosswalkSettingUsesTheCrosswalkView() {
        setDesignPref("xwalk");
        aDisplayTextFragment page = page(openReader(verseIntent(4)), 0);
        assertNull(page.webview_std);
        assertNotNull(page.webview_x);
        assertTrue(html(page).contains("O my Lord, I meditate upon Him who is the cause of all causes."));
        assertTrue(html(page).contains("janma-adi - creation"));
    }

    @Test
    public void swipingShowsTheNextVerse() {
        aDisplayTextAct act = openReader(verseIntent(1));
        // Row 1 opens a pager of three pages, and index 1 holds verse 1.2, as the swipe below
        // shows.
        assertEquals(3, act.m_vp.getAdapter().getCount());
        act.m_vp.setCurrentItem(1);
        TestSupport.idle();
        assertTrue(html(page(act, 1)).contains("Sanjaya said: O King, after looking over the army"));
        assertEquals("1.2 Observing the Armies", act.m_toolbar.getSubtitle().toString());
    }

    @Test
    public void drawerOpensFromTheToolbarAndLeadsToTheChapter() {
        aDisplayTextAct act = openReader(verseIntent(2));
        // The toolbar's navigation button is an ImageButton child with no fixed id, so every
        // ImageButton child is clicked.
        for (int i = 0; i < act.m_toolbar.getChildCount(); i++)
            if (act.m_toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                act.m_toolbar.getChildAt(i).performClick();
        // Settling is needed both after opening and after closing, because the drawer's slide only
        // advances through computeScroll.
        settleDrawer(act);
        assertTrue(act.m_drawer.isDrawerOpen(Gravity.START));
        act.drawerViews.btnChapter.performClick();
        settleDrawer(act);
        Intent chapter = shadowOf(act).getNextStartedActivity();
        assertEquals(cDisplayChapter.class.getName(), chapter.getComponent().getClassName());
        // The extras are strings: book 1, chapter 1, and verse 2 to scroll to, all taken from the
        // row 2 reader.
        assertEquals("1", chapter.getStringExtra(PrefKeys.bookId));
        assertEquals("1", chapter.getStringExtra(PrefKeys.chapterNum));
        assertEquals("2", chapter.getStringExtra(PrefKeys.scrollToTextNum));
        assertFalse(act.m_drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer slide frame by frame (Robolectric does not draw, which would drive DrawerLayout.computeScroll). */
    static void settleDrawer(aDisplayTextAct act) {
        // 50 rounds of 20 ms move the clock one second in total, calling computeScroll after each
        // step so that the slide can finish.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            act.m_drawer.computeScroll();
        }
    }

    @Test
    public void deepLinkOpensTheVerseItNames() {
        // buildTextUrl(2) turns row 2 of the eng texts gitabase into a web URL, and the check
        // below pins its exact form.
        String url = AppUtils.libraryManager.getDatabase("texts", "eng").buildTextUrl(2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(aDisplayTextAct.class.getName(), target.activityInfo.name);
        assertEquals("http://books.example/eng/BG/1/2", url);

        aDisplayTextAct act = openReader(link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
        // The deep link lands on pager index 1, the same page that a swipe from row 1 reaches.
        assertEquals(1, act.m_vp.getCurrentItem());
        assertTrue(html(page(act, 1)).contains("Sanjaya said: O King"));

        // a link to a page of the site rather than a verse goes to the browser
        Uri page = Uri.parse("http://books.example/eng/about.html");
        aDisplayTextAct site = openReader(new Intent(Intent.ACTION_VIEW, page).setClass(act, aDisplayTextAct.class));
        // A site URL that names no verse makes the reader finish and start another activity
        // carrying the same Uri as its data.
        assertTrue(site.isFinishing());
        assertEquals(page, shadowOf(site).getNextStartedActivity().getData());
    }
}
