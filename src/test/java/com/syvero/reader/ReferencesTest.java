/*
 * Robolectric tests of the verse references feature. Each test starts with the English and Russian
 * gitabases installed, then either drives a reader page through its WebView script bridge or
 * builds cDisplayTextRefs directly. tapToolbarIcon stands in for a tap: it finishes the page load
 * and invokes the bridge reflectively. The tests then read the activity the reader asked to start
 * from its shadow and build that activity themselves, because Robolectric records started intents
 * without launching them.
 */
package com.syvero.reader;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferencesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.installGitabase("rus");
        TestSupport.acceptTerms();
        // The restart comes last, so the app starts with both gitabases and the accepted terms
        // already in place.
        TestSupport.restartApp();
    }

    /** A tap on an icon of the verse toolbar: the page's script calls ButtonClick.call(id) once the page has loaded. */
    static void tapToolbarIcon(aDisplayTextFragment page, String id) throws Exception {
        WebView wv = page.webview_std;
        // Robolectric's WebView runs no page, so onPageFinished is fired by hand with the base URL
        // of the last loadDataWithBaseURL call before the bridge is used.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadDataWithBaseURL().baseUrl);
        Object bridge = shadowOf(wv).getJavascriptInterface("ButtonClick");
        Method call = bridge.getClass().getMethod("call", String.class);
        // getMethod finds only public methods; setAccessible still lets invoke through if the
        // bridge's own class is not public.
        call.setAccessible(true);
        call.invoke(bridge, id);
        // Lets the work that the bridge call posts run, so the caller can read the started
        // activity afterwards.
        TestSupport.idle();
    }

    @Test
    public void referencesIconListsTheVersesThatReferToThisOne() throws Exception {
        aDisplayTextAct reader = NewReaderTest.openReader(NewReaderTest.verseIntent(1));
        aDisplayTextFragment page = NewReaderTest.page(reader, 0);
        assertTrue(NewReaderTest.html(page).contains("id='refs'"));
        // The page's HTML carries the references icon and a count of one reference for this verse.
        assertTrue(NewReaderTest.html(page).contains("<span class='nrefs'>1</span>"));

        tapToolbarIcon(page, "refs");
        Intent refsIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals(cDisplayTextRefs.class.getName(), refsIntent.getComponent().getClassName());
        cDisplayTextRefs refs = Robolectric.buildActivity(cDisplayTextRefs.class, refsIntent).setup().get();
        // The title is the reference count, a space, then the str_refs_to_text string, here "1
        // ...".
        assertEquals("1 " + refs.getString(R.string.str_refs_to_text),
                ((TextView) refs.findViewById(R.id.titlebar2)).getText().toString());
        ListView list = refs.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate and bind a fresh row.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("sb 1.1.1", ((TextView) row.findViewById(R.id.ref_number)).getText().toString());
        assertEquals("O my Lord, I meditate upon Him", ((TextView) row.findViewById(R.id.ref_title)).getText().toString());
        assertEquals("Questions by the Sages", ((TextView) row.findViewById(R.id.ref_chapter)).getText().toString());

        list.performItemClick(row, 0, 0);   // opening a reference is a licensed feature
        // The click only shows the lock dialog; the next assert checks that no activity was
        // started.
        SearchTest.assertLockedDialog();
        assertNull(shadowOf(refs).getNextStartedActivity());
        // behind the lock, as onListItemClick: the row's book code leads to the referring verse, SB 1.1.1
        SearchResult ref = (SearchResult) list.getAdapter().getItem(0);
        GitaDatabase db = AppUtils.getDatabase();
        // The row's book code is turned into the book's primary key by getBookFieldByCode, and
        // findNumsId resolves that key with the song, chapter and text numbers to the row id 4.
        assertEquals(4L, db.findNumsId(db.getBookFieldByCode(ref.book, GitaDatabase.primaryKeyColumn),
                String.valueOf(ref.song), String.valueOf(ref.chapter), ref.textNo, ""));
    }

    @Test
    public void verseThatNothingRefersToListsNoReferences() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cDisplayTextRefs.class);
        intent.putExtra(PrefKeys.tid, 2L);   // BG 1.2: no row of textrefs names it
        intent.putExtra(PrefKeys.levels, 3);
        intent.putExtra(PrefKeys.language, "eng");
        intent.putExtra(PrefKeys.dbTypePref, "texts");
        // The intent is built by hand for verse id 2 with three levels, the English language and
        // the "texts" source, so no reader is needed.
        cDisplayTextRefs refs = Robolectric.buildActivity(cDisplayTextRefs.class, intent).setup().get();
        assertEquals(0, refs.getListView().getAdapter().getCount());
        // An empty result shows no toast either.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void originalOfATranslatedVerseOpensTheEnglishText() throws Exception {
        aDisplayTextFragment engPage = NewReaderTest.page(NewReaderTest.openReader(NewReaderTest.verseIntent(1)), 0);
        tapToolbarIcon(engPage, "origin_mail");   // the English text is the original itself
        // On a verse that is already in English, the origin icon only shows the
        // msg_pls_install_eng_db toast.
        assertEquals(AppUtils.resources.getString(R.string.msg_pls_install_eng_db), ShadowToast.getTextOfLatestToast());

        // the translated verse names its original in textnums.service2
        AppUtils.libraryManager.getDatabase("texts", "rus").getDatabase()
                .execSQL("UPDATE textnums SET service2='/bg/1/2' WHERE _id=2");
        // The row update above goes into the Russian texts database before this reader opens, so
        // the verse it shows already carries service2.
        Intent rus = NewReaderTest.verseIntent(2).putExtra(PrefKeys.LANGUAGE, "rus");
        aDisplayTextAct reader = NewReaderTest.openReader(rus);
        tapToolbarIcon(NewReaderTest.page(reader, 1), "origin_mail");
        Intent original = shadowOf(reader).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), original.getComponent().getClassName());
        assertEquals("eng", original.getStringExtra(PrefKeys.language));
        // The started intent asks for the English reader at row id 2.
        assertEquals(2L, original.getLongExtra(PrefKeys.rowId, 0));
    }
}
