/*
 * Robolectric tests of the reader's actions on an opened verse: sharing and copying a selection or
 * link, web search and translation of a selection, reading aloud through an outside app, reporting
 * a text error, opening a verse image and mailing a picture. setUp starts the local server,
 * installs the English data and opens the reader on row 1, and tearDown stops the server. Page
 * scripts do not run here, so callPage invokes a page's JavaScript bridge by reflection. The
 * chosen helper unwraps the intent a chooser offers, and the other test classes reuse these
 * helpers.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import server.GitabaseServer;

import static com.syvero.reader.NewReaderTest.html;
import static com.syvero.reader.NewReaderTest.openReader;
import static com.syvero.reader.NewReaderTest.page;
import static com.syvero.reader.NewReaderTest.verseIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderActionsTest {
    /**
     * The local server; tests read the posts it recorded, and tearDown stops it.
     */
    private GitabaseServer server;
    private aDisplayTextAct reader;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.startWithGitabase("eng");
        // Row 1 is BG 1.1, the verse whose links and texts the tests check.
        reader = openReader(verseIntent(1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the page report that it finished loading, as the WebView does, and calls a script bridge of it the way
     *  the page's script does (WebView JavaScript does not run here). */
    static void callPage(aDisplayTextFragment page, String bridge, String method, Object... args) throws Exception {
        WebView wv = page.webview_std;
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/");
        Object target = shadowOf(wv).getJavascriptInterface(bridge);
        // The method is found by name among the public methods, so the first one found with that
        // name is called; an argument list that does not fit makes invoke throw.
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(method)) {
                // Needed when the bridge's class is not public, since reflection then refuses even
                // its public methods.
                m.setAccessible(true);
                m.invoke(target, args);
                TestSupport.idle();
                return;
            }
        // Reached when the bridge has no method of that name.
        fail("no " + bridge + "." + method);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which must exist, so something has to have
        // been copied first.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The intent a chooser started by the activity offers. */
    static Intent chosen(android.app.Activity act) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the offered intent in its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Clicks the item of the popup menu shown last (menus of cDisplayChapter and aDisplayBookFragment). */
    static void clickPopupItem(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
                TestSupport.idle();
                return;
            }
        // Reached only when the menu has no entry with that id.
        fail("no such menu item");
    }

    static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void sharesAndCopiesTheSelectionWithReferenceOrLink() throws Exception {
        aDisplayTextFragment page = page(reader, 0);
        String purport = reader.getString(R.string.txt_purport);
        // The callback receives the selection, the menu id of the chosen action and a third
        // string, empty here.
        callPage(page, "JSInterface", "callback", "the question of Dhritarashtra", R.id.cab_menu_share, "");
        Intent share = chosen(reader);
        // The shared text is the section name and the quoted selection, joined by ": ".
        assertEquals(purport + ": \"the question of Dhritarashtra\"", share.getStringExtra(Intent.EXTRA_TEXT));

        callPage(page, "JSInterface", "callback", "the question of Dhritarashtra", R.id.cab_menu_copywithref, "");
        String withRef = clipboard();
        // Copy with reference adds a new line holding, in parentheses, the book title, the text
        // word with 1.1 and the section name.
        assertEquals("\"the question of Dhritarashtra\"\n( Bhagavad-gita (eng), " + reader.getString(R.string.str_text)
                + " 1.1  - " + purport + " )\n", withRef);

        callPage(page, "JSInterface", "callback", "the question of Dhritarashtra", R.id.cab_menu_copywithlink, "");
        // Copy with link is the with-reference text, which already ends in a newline, then one
        // more newline and the verse's web address.
        assertEquals(withRef + "\nhttp://books.example/eng/BG/1/1", clipboard());
    }

    @Test
    public void sharesAndCopiesTheLinkOfTheVerseChapterAndBook() {
        reader.drawerViews.btnShare.performClick();
        Intent verse = chosen(reader);
        assertEquals("http://books.example/eng/BG/1/1", verse.getStringExtra(Intent.EXTRA_TEXT));
        // The subject is whatever the reader's getShareSubject returns.
        assertEquals(reader.getShareSubject(), verse.getStringExtra(Intent.EXTRA_SUBJECT));
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_get_url));
        assertEquals("http://books.example/eng/BG/1/1", clipboard());

        TestSupport.idle(); // the drawer buttons take one click per frame
        reader.drawerViews.btnChapter.performClick();
        // The chapter button starts the chapter screen, and building that screen from the started
        // intent opens this verse's chapter.
        cDisplayChapter chapter = Robolectric.buildActivity(cDisplayChapter.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil("the verses", () -> chapter.getListView().getAdapter() != null);
        chapter.findViewById(R.id.header_icon).performClick();
        clickPopupItem(R.id.tmenu_share_chapter);
        // The chapter link carries the book id, chapter, data type, language and the book code in
        // upper case.
        assertEquals("https://share.bookreader.example/chapter?bid=1&ch=1&db=texts&lang=eng&book=BG",
                chosen(chapter).getStringExtra(Intent.EXTRA_TEXT));

        Intent bookIntent = new Intent(reader, aDisplayBookActivity.class); // as LibraryPagerAdapter.openBook
        bookIntent.putExtra(PrefKeys.bookId, "1").putExtra(PrefKeys.levels, 3).putExtra(PrefKeys.songId, "1")
                .putExtra(PrefKeys.language, "eng").putExtra(PrefKeys.dbTypePref, "texts");
        aDisplayBookActivity book = Robolectric.buildActivity(aDisplayBookActivity.class, bookIntent).setup().get();
        TestSupport.idle();
        book.findViewById(R.id.more_button).performClick();
        clickPopupItem(R.id.tmenu_share_book);
        // The book link carries the book code in lower case, unlike the chapter link.
        assertEquals("https://share.library.example/book?bid=1&db=texts&lang=eng&book=bg",
                chosen(book).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchesTheWebAndTranslatesTheSelection() throws Exception {
        aDisplayTextFragment page = page(reader, 0);
        // Here the callback's third string is "verseTransl2"; the test checks only what the search
        // and translate actions start.
        callPage(page, "JSInterface", "callback", "Kurukshetra", R.id.cab_menu_search, "verseTransl2");
        // Search starts a web search page whose query is the selection.
        assertEquals("https://www.google.com/search?q=Kurukshetra", shadowOf(reader).getNextStartedActivity().getDataString());

        callPage(page, "JSInterface", "callback", "Kurukshetra", R.id.cab_menu_translate, "verseTransl2");
        Intent translate = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, translate.getAction());
        // Translation is a plain SEND aimed at the translation app's package, with the selection
        // as its text.
        assertEquals("com.google.android.apps.translate", translate.getComponent().getPackageName());
        assertEquals("Kurukshetra", translate.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void readsAloudThroughTheTalkApp() {
        // Without the talk app, read aloud offers to get it and starts nothing.
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_read_aloud));
        AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.dlg_getexternalapp_title), shadowOf(market).getTitle().toString());
        assertNull(shadowOf(reader).getNextStartedActivity());

        // Installing the package and registering an activity that takes plain-text SEND makes the
        // talk app resolvable, so the second try goes through.
        PackageInfo talk = new PackageInfo();
        talk.packageName = AppUtils.talkPackage;
        shadowOf(reader.getPackageManager()).installPackage(talk);
        ComponentName speaker = new ComponentName(AppUtils.talkPackage, AppUtils.talkPackage + ".Speak");
        shadowOf(reader.getPackageManager()).addActivityIfNotPresent(speaker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try { filter.addDataType("text/plain"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        shadowOf(reader.getPackageManager()).addIntentFilterForActivity(speaker, filter);

        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_read_aloud));
        Intent toTalk = chosen(reader);
        assertEquals(speaker, toTalk.getComponent());
        String text = toTalk.getStringExtra(Intent.EXTRA_TEXT);
        // The text sent holds the verse translation and then its purport.
        assertTrue(text, text.startsWith("Dhritarashtra said: O Sanjaya"));
        assertTrue(text, text.contains("This purport explains the question of Dhritarashtra."));
    }

    @Test
    public void chapterReadAloudStaysBehindTheLicenceCheck() {
        reader.drawerViews.btnChapter.performClick();
        cDisplayChapter chapter = Robolectric.buildActivity(cDisplayChapter.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil("the verses", () -> chapter.getListView().getAdapter() != null);
        chapter.findViewById(R.id.header_icon).performClick();
        // Reading a whole chapter aloud is a licensed feature; while it is locked, the dialog
        // shows and nothing starts.
        clickPopupItem(R.id.tmenu_read_aloud);
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chapter.getString(R.string.header_feature_not_supported), shadowOf(locked).getTitle().toString());
        assertNull(shadowOf(chapter).getNextStartedActivity());
    }

    @Test
    public void reportsATextErrorToTheServer() {
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_report_err));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // nothing typed: nothing sent
        TestSupport.idle();
        // The toast text is a literal, not a string resource.
        assertEquals("Please enter something", ShadowToast.getTextOfLatestToast());

        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_report_err));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Typo in the translation");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The report is sent asynchronously, so the test waits until the server records it.
        TestSupport.waitUntil("the report", () -> !server.posts.isEmpty());
        Map<String, String> report = server.posts.get(0);
        assertEquals("/upd/text_err_report.php", report.get("path"));
        assertEquals("Typo in the translation", report.get("description"));
        assertEquals("texts", report.get("gb_alias"));
        assertEquals("eng", report.get("gb_lang"));
        // The location is the lower-case book code and the verse number.
        assertEquals("bg 1.1", report.get("text_location"));
        // Exactly one post, so the report was not sent twice.
        assertEquals(1, server.posts.size());
        // The confirmation appears in the reader's layout once the server has answered.
        TestSupport.waitUntil("the confirmation", () -> AcceptTermsTest.hasText(reader.getRootLayout(), reader.getString(R.string.msg_ReportReceived)));
    }

    @Test
    public void textErrorReportAnsweredAfterTheReaderIsClosedShowsNothing() {
        // A second reader, on row 2, is the one closed while its report is in flight.
        ActivityController<aDisplayTextAct> closing = Robolectric.buildActivity(aDisplayTextAct.class, verseIntent(2)).setup();
        TestSupport.idle();
        closing.get().onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_report_err));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Typo in the translation");
        CountDownLatch leaving = new CountDownLatch(1);
        // This blocking task goes first on the serial executor, so the report's task, queued
        // behind it, cannot start until the latch is released after the activity is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { leaving.await(); } catch (InterruptedException ignored) { } });
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        closing.pause().stop().destroy();   // the user leaves while the report is on its way
        leaving.countDown();
        AtomicBoolean answered = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));   // runs once the report's task has posted its answer
        // Once this marker has run, idle delivers the answer to the destroyed activity; the test
        // then expects no failure and exactly one post.
        TestSupport.waitUntil("the report's answer", answered::get);
        TestSupport.idle();
        assertEquals(1, server.posts.size());
    }

    @Test
    public void opensTheVerseImageInTheImageViewer() throws Exception {
        aDisplayTextFragment page = page(reader, 0);
        String html = html(page);
        // The page's HTML holds an inline call to the image bridge, with its arguments quoted
        // inside it.
        int at = html.indexOf("ImageClick.call('");
        assertTrue(html, at > 0);
        // 17 is the length of "ImageClick.call('", so the substring starts at the first argument
        // and ends before the closing "')", and the arguments are split on "', '".
        String[] args = html.substring(at + 17, html.indexOf("')", at)).split("', '");
        // The first argument is a file URI that must point to an existing file.
        assertTrue(new File(java.net.URI.create(args[0])).isFile());
        callPage(page, "ImageClick", "call", args[0], args[1], args[2]);
        Intent show = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), show.getComponent().getClassName());

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, show).setup().get();
        // The viewer loads generated HTML with a base URL; the test checks that it uses the same
        // image source and contains the image's text.
        String shown = shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("src=\"" + args[0] + "\""));
        assertTrue(shown, shown.contains("Arjuna and Krishna"));
    }

    @Test
    public void sendsAPictureByMail() {
        reader.onNavigationItemSelected(new RoboMenuItem(R.id.tmenu_add_picture));
        Intent mail = chosen(reader);
        // The message/rfc822 type targets mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the add-picture string followed by the verse's location.
        assertEquals(reader.getString(R.string.email_subj_addpicture) + " bg 1.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
