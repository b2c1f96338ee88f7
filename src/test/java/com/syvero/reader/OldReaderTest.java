/*
 * Robolectric tests of cDisplayText, the old-design reader. They cover reaching it through the
 * design preference, moving to the next verse, and switching to it from the new reader's menu.
 * openOldReader waits until the translation view starts with the expected words, because the text
 * is not in place when setup returns.
 */
package com.syvero.reader;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldReaderTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    static cDisplayText openOldReader(Intent intent, String translation) {
        cDisplayText act = Robolectric.buildActivity(cDisplayText.class, intent).setup().get();
        // Matching the start of the translation also confirms that the right verse loaded, not
        // just any text.
        TestSupport.waitUntil("the text", () -> text(act, R.id.textTransl2).startsWith(translation));
        return act;
    }

    static String text(cDisplayText act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void oldDesignShowsTheVerseAndItsNextOne() {
        NewReaderTest.setDesignPref("none");
        assertEquals(cDisplayText.class, AppUtils.getDisplayActivityClass());
        cDisplayText act = openOldReader(NewReaderTest.verseIntent(1), "Dhritarashtra said: O Sanjaya");
        assertEquals("धर्मक्षेत्रे कुरुक्षेत्रे", text(act, R.id.textSanskrit));
        assertEquals("dharma-kshetre kuru-kshetre", text(act, R.id.textTranslit));
        assertTrue(text(act, R.id.textTransl1).startsWith("dharma-kshetre - in the place of pilgrimage"));
        assertTrue(text(act, R.id.textComment).startsWith("This purport explains the question of Dhritarashtra."));

        // btnNext starts a new cDisplayText for row 2 instead of changing this screen in place,
        // and that intent is then opened in turn.
        act.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(2L, next.getLongExtra(PrefKeys.rowId, -1));
        cDisplayText second = openOldReader(next, "Sanjaya said: O King");
        assertTrue(text(second, R.id.textTransl1).startsWith("drishtva - after seeing"));
    }

    @Test
    public void newReaderMenuSwitchesToTheOldDesign() {
        aDisplayTextAct reader = NewReaderTest.openReader(NewReaderTest.verseIntent(3));
        // The item is passed straight to onNavigationItemSelected as a RoboMenuItem, without
        // opening the drawer. Verse 3's text must then appear in the old reader.
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_old_design));
        assertTrue(reader.isFinishing());
        Intent old = shadowOf(reader).getNextStartedActivity();
        assertEquals(cDisplayText.class.getName(), old.getComponent().getClassName());
        openOldReader(old, "Sanjaya said: Seeing Arjuna full of compassion");
    }
}
