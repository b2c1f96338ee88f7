/*
 * Robolectric tests of reading one verse in two languages. The reader's translate item asks
 * whether to open the other language in its own window, which starts a second reader on the same
 * row, or side by side, which stops at the licence lock. The side-by-side screen itself is opened
 * directly from the intent it would get. The tests check that it shows both texts, keeps its two
 * pagers on the same page and opens a note from a highlight. English and Russian data are
 * installed before each test.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvero.reader.adapter.DisplayTextPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.installGitabase("rus");
        TestSupport.acceptTerms();
        TestSupport.restartApp();
    }

    /** Picks "translate" in the reader's menu and answers the "same window?" question. */
    private static void translate(aDisplayTextAct reader, int answer) {
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_translate));
        TestSupport.idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.tmenu_translate), shadowOf(ask).getTitle());
        ask.getButton(answer).performClick();
        TestSupport.idle();
    }

    @Test
    public void translateMenuOfTheReaderOpensTheSameVerseOfTheOtherLanguage() {
        aDisplayTextAct reader = NewReaderTest.openReader(NewReaderTest.verseIntent(2));
        assertEquals(1, reader.viewModel.translationItems.size());   // BG of the rus gitabase, by books.compare_code

        translate(reader, DialogInterface.BUTTON_NEGATIVE);   // in its own window
        // The other language opens in a new reader with the same data type and the same row id, so
        // the two data sets must share row ids for the verse.
        Intent other = shadowOf(reader).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), other.getComponent().getClassName());
        assertEquals("rus", other.getStringExtra(PrefKeys.language));
        assertEquals("texts", other.getStringExtra(PrefKeys.dbTypePref));
        assertEquals(2L, other.getLongExtra(PrefKeys.rowId, 0));
        aDisplayTextAct rusReader = NewReaderTest.openReader(other);
        assertEquals(1, rusReader.viewModel.translationItems.size());   // the books of both gitabases are listed
        // The verse the reader was opened on sits at pager index 1 here; the "(rus)" marker shows
        // the page came from the Russian data.
        assertTrue(NewReaderTest.html(NewReaderTest.page(rusReader, 1)).contains("went to his teacher. (rus)"));

        translate(reader, DialogInterface.BUTTON_POSITIVE);   // side by side: a licensed feature
        SearchTest.assertLockedDialog();
        // With the feature locked, the lock dialog is shown and no activity is started.
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** The intent aDisplayTextFragment.openCompareItem starts once the licence allows it: BG 1.2, eng beside rus. */
    private static Intent compareIntent() {
        // Each side is given by a language, a data type and a text row, the names numbered 1 and 2
        // for the two sides.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), aCompareItemsAct.class);
        i.putExtra(PrefKeys.dbLang1, "eng");
        i.putExtra(PrefKeys.dbType1, "texts");
        i.putExtra(PrefKeys.textRow1, 2L);
        i.putExtra(PrefKeys.dbLang2, "rus");
        i.putExtra(PrefKeys.dbType2, "texts");
        i.putExtra(PrefKeys.textRow2, 2L);
        return i;
    }

    @Test
    public void sideBySideShowsBothTextsAndTurnsThePagesTogether() {
        aCompareItemsAct cmp = Robolectric.buildActivity(aCompareItemsAct.class, compareIntent()).setup().get();
        TestSupport.idle();
        assertEquals("bg 1.2", cmp.m_title1.getText().toString());
        assertEquals("bg 1.2", cmp.m_title2.getText().toString());
        // Both pagers open on index 1, the page of the requested row.
        assertEquals(1, cmp.m_vp1.getCurrentItem());
        assertEquals(1, cmp.m_vp2.getCurrentItem());
        assertTrue(NewReaderTest.html(page(cmp.m_vp1, 1)).contains("King Duryodhana went to his teacher. (eng)"));
        assertTrue(NewReaderTest.html(page(cmp.m_vp2, 1)).contains("King Duryodhana went to his teacher. (rus)"));

        cmp.m_vp1.setCurrentItem(2);
        TestSupport.idle();
        // Turning the first pager moves the second one to the same index, keeping both sides in
        // step.
        assertEquals(2, cmp.m_vp2.getCurrentItem());

        // The fullscreen button starts a reader for the second side; the test checks its language
        // and row.
        cmp.m_fullscreen.performClick();
        Intent full = shadowOf(cmp).getNextStartedActivity();
        assertEquals("rus", full.getStringExtra(PrefKeys.language));
        assertEquals(2L, full.getLongExtra(PrefKeys.rowId, 0));
    }

    @Test
    public void noteCommentOnASideBySidePageOpensTheNote() throws Exception {
        long id = NotesTest.insertVerseNote(3, "Diplomacy", "Duryodhana is a diplomat");   // on BG 1.2 (eng)
        aCompareItemsAct cmp = Robolectric.buildActivity(aCompareItemsAct.class, compareIntent()).setup().get();
        TestSupport.idle();
        // The highlight click goes through the page's script bridge with the note's id, just as
        // the page's own script would send it.
        ReaderActionsTest.callPage(page(cmp.m_vp1, 1), "JSInterface", "hl_click", id);
        // The note dialog's custom title shows the note's comment in its title3 view, and clicking
        // that view opens the note.
        View comment = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView().findViewById(R.id.title3);
        assertEquals("Duryodhana is a diplomat", ((TextView) comment).getText().toString());
        comment.performClick();
        Intent show = shadowOf(cmp).getNextStartedActivity();
        assertEquals(DisplayNoteActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(id, show.getLongExtra(PrefKeys.displayNoteId, 0));
        assertTrue(show.getStringExtra(PrefKeys.displayNoteTextNoAbbrev).startsWith("Vyasa "));   // the book's author field, as the reader gives it
    }

    /**
     * Returns the fragment the pager adapter has cached at that index, so the page must already
     * have been created.
     */
    private static aDisplayTextFragment page(androidx.viewpager.widget.ViewPager vp, int index) {
        return ((DisplayTextPagerAdapter) vp.getAdapter()).getCachedFragment(index);
    }
}
