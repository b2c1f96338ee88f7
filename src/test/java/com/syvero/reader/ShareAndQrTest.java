/*
 * Drives the main-menu entries that lead outside the reader against a local test server: the QR
 * code of the download link, sharing the app, the list of useful apps, the about box, the rating
 * form and feedback mail. Each test picks a menu item on a freshly built central activity. It then
 * checks the intent, dialog or toast that results and, where the server takes part, the text it
 * returned or the post it recorded. setUp installs the gitabase, accepts the terms and starts the
 * server before it restarts the app, so the restarted app sees all three.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.GitabaseServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareAndQrTest {
    /**
     * Local server the app talks to. Its url() is the base of every expected link, and its posts
     * list holds one map per recorded post, read here by "path" and by form field names.
     */
    private GitabaseServer server;
    /**
     * Main activity, rebuilt for each test after the restart so that it reads the state setUp
     * prepared.
     */
    private cCentral central;

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.acceptTerms();
        server = TestSupport.startServer();
        TestSupport.restartApp();
        // setup() takes the activity through create, start and resume, so menu items can be picked
        // right away.
        central = Robolectric.buildActivity(cCentral.class, new Intent()).setup().get();
    }

    /**
     * Polls until central has started an activity and returns that intent. The one-element array
     * lets the lambda store what it polled, since a lambda may only capture effectively final
     * locals. getNextStartedActivity consumes the intent it returns, so each call yields the next
     * started activity.
     */
    private Intent next(String what) {
        Intent[] i = new Intent[1];
        TestSupport.waitUntil(what, () -> (i[0] = shadowOf(central).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void qrCodeScreenShowsACodeOfTheDownloadLinkAndSharesIt() throws Exception {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_qrcode);
        Intent intent = next("the QR screen");
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        // The expected link is the server's base URL plus "/download"; the same string is checked
        // in the label, in the decoded image and in the shared text.
        String link = server.url() + "/download";
        assertEquals(link, ((TextView) qr.findViewById(R.id.link)).getText().toString());

        // The bitmap's pixels are copied row by row (stride equal to the width) and decoded with
        // ZXing, so the test checks what the image actually encodes, not only that an image is
        // set.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        qr.findViewById(R.id.btnShare).performClick();
        // The share button starts a chooser, and the real send intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAppSendsTheTextTheServerGives() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_share_eng);
        // The chooser is unwrapped the same way. The body text is what the server answered, while
        // the subject is expected from app resources.
        Intent share = next("the share chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Read the Vedic scriptures with Gitabase Reader: http://bookreader.example/download",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(central.getString(R.string.share_app_subject_eng), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The last recorded post is taken as the share-text request, and it must name the language
        // of the installed gitabase.
        Map<String, String> post = server.posts.get(server.posts.size() - 1);
        assertEquals("/upd/get_share_text.php", post.get("path"));
        assertEquals("eng", post.get("lang"));
    }

    @Test
    public void usefulAppsListsTheServersAppsAndOpensTheirStorePage() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_other_links);
        Intent intent = next("the apps screen");
        assertEquals(UsefulApps.class.getName(), intent.getComponent().getClassName());
        UsefulApps apps = Robolectric.buildActivity(UsefulApps.class, intent).setup().get();
        RecyclerView list = apps.findViewById(R.id.recycler);
        // The adapter is set only after the server's list arrives, so its presence ends the wait;
        // by then the progress bar must be gone.
        TestSupport.waitUntil("the apps", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.progressBar).getVisibility());
        // Robolectric runs no layout pass by itself, so the list is measured and laid out at
        // 1000x2000 to create the view holders that findViewHolderForAdapterPosition and hasText
        // need.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AcceptTermsTest.hasText(list, "Daily Verse"));
        assertTrue(AcceptTermsTest.hasText(list, "A verse a day"));

        // Clicking row 1, the second app, must start an activity whose data is that app's store
        // page URI.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.dailyverse"),
                shadowOf(apps).getNextStartedActivity().getData());

        assertEquals(apps.getString(R.string.mmenu_other_links), ((TextView) apps.findViewById(R.id.title)).getText().toString());
        // After the switch the new rows are not laid out yet, which is why LibraryTest.laidOut is
        // applied before the text check.
        apps.findViewById(R.id.lang).performClick();   // the other language's apps
        TestSupport.waitUntil("the Russian apps", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(AcceptTermsTest.hasText(LibraryTest.laidOut(list), "Книги Гитабазы на русском"));
    }

    @Test
    public void aboutShowsVersionDatabaseAndLinksToHistoryAndGuide() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_about);
        // The about box is the latest AlertDialog, and its custom view is a single TextView that
        // holds the version, the database path and the links.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(central.getString(R.string.about_app_title), shadowOf(about).getTitle().toString());
        TextView text = (TextView) shadowOf(about).getView();
        assertTrue(text.getText().toString().contains("1.0 - 1"));
        assertTrue(text.getText().toString().contains(AppUtils.getDatabase().getDbPath()));
        List<String> links = new ArrayList<>();
        // Links are gathered from the URLSpans of the spanned text, so the check is on each span's
        // target rather than on the visible words.
        for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
            links.add(span.getURL());
        assertTrue(links.contains(server.url() + "/help/index.html"));

        // idle() lets the work posted by the neutral button run before the started activity is
        // read; that activity should open the server's what's-new page.
        about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertEquals(Uri.parse(server.url() + "/whats-new.html"), shadowOf(central).getNextStartedActivity().getData());

        // Which help text the icon shows depends on the current tab, so tab 1 is selected first.
        central.getTabHost().setCurrentTab(1);   // the help icon of the Quotes tab explains the tab
        central.findViewById(R.id.helpicon).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(central.getString(R.string.tab_Quotes_Help), ((TextView) help.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void reviewNeedsACommentAndIsPostedToTheServer() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_submit_review);
        // Pressing OK with an empty comment must only show a toast. The post count is taken
        // afterwards, so the later check proves that the filled form alone added one post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(central.getString(R.string.msg_please_provide_comment), ShadowToast.getTextOfLatestToast());
        int posts = server.posts.size();

        TestSupport.pickMainMenuItem(central, R.id.mmenu_submit_review);
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) review.findViewById(R.id.comment)).setText("Very helpful");
        ((RatingBar) review.findViewById(R.id.rating)).setRating(5);
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String thanks = central.getString(R.string.submited_review_success);
        // The thanks dialog appears only after the server answers, so its message is polled.
        // String.valueOf turns a missing message into "null" instead of throwing.
        TestSupport.waitUntil("the thanks", () -> thanks.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(posts + 1, server.posts.size());
        Map<String, String> post = server.posts.get(posts);
        assertEquals("/upd/review.php", post.get("path"));
        assertEquals("Very helpful", post.get("comment"));
        // setRating(5) reaches the server in float form, as "5.0".
        assertEquals("5.0", post.get("rating"));
        // The user field is the licence checker's product id and client tag joined by a colon.
        assertEquals(LicenseChecker.productId + ":" + LicenseChecker.clientTag, post.get("user"));
    }

    @Test
    public void feedbackMailGoesToTheTeamWithTheSystemInformation() {
        TestSupport.pickMainMenuItem(central, R.id.mmenu_contact_developer);
        // The mail also goes through a chooser. Its body must report the app version, the
        // installed pack types and the pack languages.
        Intent mail = next("the mail chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"team@bookreader.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Application version: 1.0"));
        assertTrue(body.contains("Installed Gitabase Packs: [texts]"));
        assertTrue(body.contains("Pack Language(s): [eng]"));
    }
}
