/*
 * Checks the reader's display settings on verse 1. The night theme and the paged-scroll buttons
 * must stop at the licence dialog, while the font-size menu and the volume keys change the WebView
 * text zoom. The volume-key preference switches the keys between font size and page turning.
 * textZoom reads the zoom of whichever page the ViewPager currently shows, and assertLocked checks
 * the latest dialog for the feature-not-supported title.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syvero.reader.NewReaderTest.openReader;
import static com.syvero.reader.NewReaderTest.page;
import static com.syvero.reader.NewReaderTest.verseIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderDisplaySettingsTest {
    private aDisplayTextAct reader;

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
        reader = openReader(verseIntent(1));
    }

    static String pref(int key) {
        // Preference keys are string resources, so tests look the key up before reading or writing
        // prefs.
        return AppUtils.resources.getString(key);
    }

    static int textZoom(aDisplayTextAct act) {
        // This uses the current item so that it follows page turns made by the volume keys.
        return page(act, act.m_vp.getCurrentItem()).webview_std.getSettings().getTextZoom();
    }

    static void assertLocked(aDisplayTextAct act) {
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(locked.isShowing());
        assertEquals(act.getString(R.string.header_feature_not_supported), shadowOf(locked).getTitle().toString());
    }

    @Test
    public void nightThemeStaysBehindTheLicenceCheck() {
        reader.drawerViews.btnNightMode.performClick();
        TestSupport.idle();
        assertLocked(reader);
        assertFalse(AppUtils.prefs.getBoolean("theme2_enabled", false));
        assertFalse(AppUtils.isTheme2Enabled());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void fontSizeMenuChangesTheTextZoomAndIsKept() {
        // The numbers fit a zoom of 150 scaled by the stored size percent. 150 × 105 / 100 = 157.5
        // is shown as 158, and after two decreases 150 × 95 / 100 = 142.5 is shown as 143.
        assertEquals(150, textZoom(reader));
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_font_inc));
        assertEquals("105", ShadowToast.getTextOfLatestToast());
        assertEquals(158, textZoom(reader));
        assertEquals(105, AppUtils.prefs.getInt(pref(R.string.pr_text_size2), 0));

        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_font_dec));
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_font_dec));
        assertEquals(143, textZoom(reader));
        // A newly opened reader takes the stored size, so the change outlives the activity.
        aDisplayTextAct again = openReader(verseIntent(2));
        assertEquals(143, textZoom(again));
    }

    @Test
    public void pagedScrollShowsPageButtonsWhoseScrollingIsLicensed() {
        aDisplayTextFragment page = page(reader, 0);
        assertEquals(View.GONE, page.m_pageControls.getVisibility());
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_paged_scroll));
        // The menu item toggles the stored PSModeEnabled flag and shows the page buttons at once
        // on the open page.
        assertTrue(AppUtils.prefs.getBoolean("PSModeEnabled", false));
        assertEquals(View.VISIBLE, page.m_pageControls.getVisibility());

        page.m_btnNextPage.performClick();
        TestSupport.idle();
        assertLocked(reader);
        // The locked button must not have run the page script that scrolls by one page.
        assertNotEquals("javascript: webviewScrollPage(1);", shadowOf(page.webview_std).getLastEvaluatedJavascript());
        assertTrue(NewReaderTest.html(page).contains("function webviewScrollPage(step)")); // what the licensed button runs

        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_paged_scroll));
        assertEquals(View.GONE, page.m_pageControls.getVisibility());
    }

    @Test
    public void volumeKeysChangeTheFontOrTurnThePage() {
        // Before any volume-key preference is set, the keys change the font: up enlarges it to 158
        // (here on key release), and down shrinks it back to 150.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(158, textZoom(reader));
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(150, textZoom(reader));

        // With the preference set to text, volume down turns to the next verse page, index 1.
        AppUtils.prefs.edit().putString(pref(R.string.pr_use_volume_key), "text").commit();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        TestSupport.idle();
        assertEquals(1, reader.m_vp.getCurrentItem());

        // With the preference set to volume, the key neither turns the page nor changes the stored
        // size, which is 100 or unset.
        AppUtils.prefs.edit().putString(pref(R.string.pr_use_volume_key), "volume").commit();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        TestSupport.idle();
        assertEquals(1, reader.m_vp.getCurrentItem());
        assertEquals(100, AppUtils.prefs.getInt(pref(R.string.pr_text_size2), 100));
    }
}
