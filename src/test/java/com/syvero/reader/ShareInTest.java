package com.syvero.reader;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    @Before
    public void setUp() throws Exception {
        // The app starts with the terms accepted and only the eng sample gitabase in its library,
        // so listTextKeys() below has one entry.
        TestSupport.startWithGitabase("eng");
    }

    /** What another app sends with "share" of a plain text. */
    private static SRReceiver share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setClassName(RuntimeEnvironment.getApplication(), SRReceiver.class.getName());
        SRReceiver receiver = Robolectric.buildActivity(SRReceiver.class, send).setup().get();
        assertTrue(receiver.isFinishing());   // the licence check refuses the share-in receiver
        SearchTest.assertLockedDialog();
        // The check must stop the receiver before it starts any activity; what the tests then see
        // comes only from their own selectGitabase call.
        assertNull(shadowOf(receiver).getNextStartedActivity());
        return receiver;
    }

    @Test
    public void sharedVerseNumberOpensThatVerse() {
        SRReceiver receiver = share("Bhagavad-gita 1.2");
        // behind the check, onCreate finds no known book code in the text and takes the number as "1.2"
        receiver.queryText = "Bhagavad-gita 1.2";
        receiver.reference = "1.2";
        receiver.gitabaseNames = AppUtils.libraryManager.listTextKeys();
        // false takes the verse-number path; sharedWordsAreSearched passes true for the search
        // path.
        receiver.selectGitabase(false);

        Intent books = shadowOf(receiver).getNextStartedActivity();
        assertEquals(OldBookList.class.getName(), books.getComponent().getClassName());
        assertEquals("1.2", books.getStringExtra(PrefKeys.textNumber));
        // The book list is filtered to books with three levels, which in the sample leaves only
        // BG.
        assertEquals(3, books.getIntExtra(PrefKeys.filterLevels, 0));

        OldBookList list = Robolectric.buildActivity(OldBookList.class, books).setup().get();
        ListView lv = list.getListView();
        assertEquals(1, lv.getAdapter().getCount());   // only the books of three levels: BG
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent verse = shadowOf(list).getNextStartedActivity();
        assertEquals(aDisplayTextAct.class.getName(), verse.getComponent().getClassName());
        // In the sample, text number 1.2 is row 2.
        assertEquals(2L, verse.getLongExtra(PrefKeys.rowId, 0));
        assertTrue(list.isFinishing());

        // share() checks the licence dialog again for this second share.
        SRReceiver wrong = share("a.b");   // no verse number: a toast, and nothing opens
        wrong.reference = "a.b";
        wrong.gitabaseNames = AppUtils.libraryManager.listTextKeys();
        wrong.selectGitabase(false);
        assertEquals(wrong.getString(R.string.msg_wrong_text_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void sharedWordsAreSearched() {
        SRReceiver receiver = share("Kurukshetra");
        // This one dialog comes from share(); the search below adds the second.
        assertEquals(1, SearchTest.lockedDialogs());
        // behind the check, a text without digits goes to the search of the only gitabase
        receiver.queryText = "Kurukshetra";
        receiver.gitabaseNames = AppUtils.libraryManager.listTextKeys();
        receiver.selectGitabase(true);

        // The query is saved as the last used search before the search dialog opens.
        assertEquals("Kurukshetra", AppUtils.prefs.getString("GBSearchHistoryLAST_Used", ""));
        // the search dialog it opens is itself behind the search licence
        assertEquals(2, SearchTest.lockedDialogs());
    }
}
