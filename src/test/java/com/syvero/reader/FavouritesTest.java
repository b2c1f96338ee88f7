/*
 * Exercises the reader's favourite, Sanskrit-favourite and highlight actions on verse row 2 and
 * reads the stored notes back by type. setUp opens the reader and keeps its visible page.
 * notesOfType queries the bookmark store, and assertLockedDialog checks for the dialog shown for a
 * locked feature, then closes it.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.database.Cursor;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private aDisplayTextAct act;
    private aDisplayTextFragment page;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
        // Every test starts on text row 2, with the reader page ready after idle.
        act = Robolectric.buildActivity(aDisplayTextAct.class, BookmarksTest.verseIntent(2)).setup().get();
        TestSupport.idle();
        page = BookmarksTest.currentPage(act);
    }

    static Cursor notesOfType(int type) {
        return AppUtils.bookmarkStore.queryNotesByType(type);
    }

    static String lockedTitle() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.header_feature_not_supported);
    }

    static void assertLockedDialog() {
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(gate.isShowing());
        // The locked dialog is recognised by its title.
        assertEquals(lockedTitle(), shadowOf(gate).getTitle().toString());
        // Closed so the gate does not stay open during later steps.
        gate.dismiss();
    }

    @Test
    public void favouriteAndSanskritFavouriteKeepTheVerseTexts() {
        act.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_addfav));
        act.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_add_sanskrit));
        // Both menu actions post their work, and idle runs it before the store is read.
        TestSupport.idle();
        Cursor fav = notesOfType(1);
        assertTrue(fav.moveToFirst());
        assertTrue(fav.getString(fav.getColumnIndex(UserDataHelper.noteColumn)).contains("after looking over the army"));
        // The favourite records text row 2 as its text number.
        assertEquals("2", fav.getString(fav.getColumnIndex(UserDataHelper.textNoColumn)));
        fav.close();
        Cursor sanskrit = notesOfType(7);
        assertTrue(sanskrit.moveToFirst());
        assertEquals("drishtva tu pandavanikam", sanskrit.getString(sanskrit.getColumnIndex(UserDataHelper.noteColumn)));
        sanskrit.close();
        // each saved favourite goes on to tagging, which the licence keeps locked here
        assertLockedDialog();
    }

    @Test
    public void highlightFromASelectionIsBehindTheLicence() throws Exception {
        WebView web = (WebView) page.webview_std;
        ShadowWebView shadow = shadowOf(web);
        // Robolectric loads no page, so the test reports the load as finished by hand.
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/");   // the page has loaded
        // The object the reader registered under the name the page script calls.
        Object js = shadow.getJavascriptInterface("JSInterface");
        // Reached by reflection, since the test only holds the interface as an Object;
        // setAccessible lifts access checks on the method.
        Method callback = js.getClass().getMethod("callback", String.class, int.class, String.class);
        callback.setAccessible(true);
        // the page's selection script hands the selected text to the app
        callback.invoke(js, "<p>went to his teacher</p>", R.id.cab_menu_fav, "verseComment");
        TestSupport.idle();
        assertLockedDialog();
        Cursor none = notesOfType(4);
        // The licence gate stops the highlight before anything is stored.
        assertFalse(none.moveToFirst());
        none.close();

        // what the check guards (aDisplayTextFragment.addNote): the highlight of the selection
        long id = page.viewModel.insertNote(4, 2, -1, -1, 0, "went to his teacher", "", "", "");
        // Inserting type 4 on text row 2 directly stores what the gate would let through.
        Cursor hl = notesOfType(4);
        assertTrue(hl.moveToFirst());
        // The id returned by insertNote is the stored row's note id.
        assertEquals(id, hl.getLong(hl.getColumnIndex(UserDataHelper.noteIdColumn)));
        assertEquals("went to his teacher", hl.getString(hl.getColumnIndex(UserDataHelper.noteColumn)));
        hl.close();
    }
}
