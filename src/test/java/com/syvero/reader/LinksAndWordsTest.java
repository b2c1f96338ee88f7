/*
 * Robolectric tests for the two ways the app reaches DisplayLink: a link inside a verse's HTML,
 * and a row of the Words list shown under the central screen's tab. Each test starts from the
 * "eng" gitabase that TestSupport sets up, follows the intent the app fires, and builds the target
 * activity. DisplayLink comes up with its locked dialog, so each test then calls the guarded open
 * method directly and checks what that method finally starts or shows.
 */
package com.syvero.reader;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinksAndWordsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    /**
     * Writes a field declared on the target's own class through reflection. getDeclaredField does
     * not search superclasses, so a field that is only inherited throws NoSuchFieldException. It
     * gives DisplayLink the values that the guarded intent handling would otherwise set.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void linkInAVerseOpensTheLinkedVerse() throws Exception {
        aDisplayTextAct reader = NewReaderTest.openReader(NewReaderTest.verseIntent(1));
        aDisplayTextFragment page = NewReaderTest.page(reader, 0);
        String url = "gr://eng/texts/bg/1/2";
        assertTrue(NewReaderTest.html(page).contains("<a href=\"" + url + "\">dharma</a>"));

        WebView wv = page.webview_std;
        // A true return means the page's WebViewClient handles the URL itself rather than letting
        // the web view load it; the activity it started is read next.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        // Resolving through the package manager checks that the manifest's intent filter claims gr
        // links, not just that the reader names a class.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DisplayLink.class.getName(), target.activityInfo.name);

        // setClassName makes the intent explicit so that buildActivity knows what to create, while
        // the action and data stay as the reader sent them.
        DisplayLink link = Robolectric.buildActivity(DisplayLink.class,
                view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name)).setup().get();
        SearchTest.assertLockedDialog();
        // While the dialog is up, nothing has been started.
        assertNull(shadowOf(link).getNextStartedActivity());
        // the branch the licence check guards, for a gr:// link: gitabase from the link's host and first segment
        setField(link, "dbCode", "texts");
        setField(link, "host", "eng");
        // With dbCode "texts" and host "eng", the path's last segment 2 must become row 2 in the
        // verse intent. The open is not done when the call returns, so the test polls until an
        // activity has been started.
        link.openByLinkId("/texts/bg/1/2", true);
        TestSupport.waitUntil("the linked verse", () -> shadowOf(link).peekNextStartedActivity() != null);
        Intent verse = shadowOf(link).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), verse.getComponent().getClassName());
        assertEquals(2L, verse.getLongExtra(PrefKeys.rowId, 0));
        assertEquals("eng", verse.getStringExtra(PrefKeys.language));
        assertEquals("texts", verse.getStringExtra(PrefKeys.dbTypePref));
        // DisplayLink finishes itself once it has handed over to the reader.
        assertTrue(link.isFinishing());
    }

    @Test
    public void wordsTabListsTheWordsAndOpensTheirExplanation() {
        // The central screen is built from an empty intent. Its tabs are looked up by their
        // localised label, which serves as the tag.
        cCentral central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();
        // eng texts get the Words tab, whose content is WordsList
        TabHost.TabSpec tab = shadowOf(central.getTabHost()).getSpecByTag(AppUtils.resources.getString(R.string.tab_Words));
        Intent tabIntent = shadowOf(tab).getContentAsIntent();
        assertEquals(WordsList.class.getName(), tabIntent.getComponent().getClassName());
        WordsList list = Robolectric.buildActivity(WordsList.class, tabIntent).setup().get();
        ListView lv = list.getListView();
        // The fixture holds a single word, so the adapter has exactly one row.
        assertEquals(1, lv.getAdapter().getCount());
        TextView row = (TextView) lv.getAdapter().getView(0, null, lv);
        assertEquals("dharma", row.getText().toString());

        // The click passes position 0 and id 1, and the started intent must carry the same 1 as
        // linkRowId.
        lv.performItemClick(row, 0, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DisplayLink.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(PrefKeys.linkRowId, 0));

        DisplayLink link = Robolectric.buildActivity(DisplayLink.class, open).setup().get();
        SearchTest.assertLockedDialog();
        // the branch the licence check guards, for a word of the list
        link.openByRowId(null, open.getIntExtra(PrefKeys.linkRowId, 0), "");
        TextView html = link.findViewById(R.id.HTML);
        // The explanation appears after a delay, so waitUntil polls until the HTML view holds some
        // text.
        TestSupport.waitUntil("the explanation", () -> html.getText().length() > 0);
        assertEquals("Dharma: the eternal occupation of the living being.", html.getText().toString());
        // The title is a fixed prefix followed by the word.
        assertEquals("References to: dharma", link.getTitle().toString());
    }
}
