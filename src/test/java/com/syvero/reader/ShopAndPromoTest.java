/*
 * Robolectric tests of the printed-book promo, the book shop and the load-more-books screen, all
 * run against a local GitabaseServer started in setUp. Each test clicks through a screen, takes
 * the next started intent from the shadow and builds that activity itself, polling with
 * TestSupport.waitUntil until asynchronous loads are done. Whether the promo takes its links from
 * the cache or from the server depends on the get_links.php entries kept in prefs, so setUp and
 * one test clear them. laidOut gives a view tree a fixed size so lists bind their rows, and
 * findText walks the tree down to the RecyclerView row that shows a given text.
 */
package com.syvero.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvero.reader.adapter.LibraryPagerAdapter;
import com.syvero.reader.shop.aShopActivity;
import com.syvero.reader.shop.aShopBookActivity;
import com.syvero.reader.shop.load.LoadBooksActivity;
import com.syvero.reader.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;

import server.GitabaseServer;

import static com.syvero.reader.AcceptTermsTest.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopAndPromoTest {
    /**
     * Started anew for each test; its url() is the base of the redirect and image URLs the tests
     * build.
     */
    private GitabaseServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.installGitabase("eng");
        TestSupport.acceptTerms();
        // The server is started after the gitabase and terms are in place and before the restart
        // below, so the restarted app can reach it.
        server = TestSupport.startServer();
        // the first start (before the server was set) cached an empty get_links.php for 2 hours: let it expire
        AppUtils.prefs.edit().remove("get_links.phptime").commit();
        TestSupport.restartApp();   // the app caches get_links.php at its start
    }

    @Test
    public void printedBookPromoOffersDonationAndTheShopsOfTheBook() throws Exception {
        aDisplayBookActivity book = BookContentsTest.openBook();
        View order = book.findViewById(R.id.btnOrder);
        assertEquals(View.VISIBLE, order.getVisibility());   // bg/eng is in the links data
        order.performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        // The order button leads to the promo activity rather than straight to a shop.
        assertEquals(WBIntroActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent keeps the book's extras, so the promo shows this book's text and
        // buttons.
        WBIntroActivity promo = Robolectric.buildActivity(WBIntroActivity.class, intent).setup().get();
        assertEquals("Bhagavad-gita as a printed book", LibraryTest.text(promo.getWindow().getDecorView(), R.id.promo_text));
        assertEquals("Support the project", LibraryTest.text(promo.getWindow().getDecorView(), R.id.btnTop));
        // Picasso hands decoded images over after a delay of the (Robolectric) clock: let the clock run too
        TestSupport.waitUntil("the links and both images", () -> {
            // Each poll advances the clock by 50 ms so delayed image callbacks can run; polling
            // stops once the loading spinner is GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return promo.findViewById(R.id.loading).getVisibility() == View.GONE;
        });

        promo.findViewById(R.id.btnTop).performClick();
        Intent donate = shadowOf(promo).getNextStartedActivity();
        // The donation intent is built into a WebViewActivity, and the shadow reports the URL its
        // WebView last loaded.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, donate).setup().get();
        assertEquals("https://donate.example/gitabase",
                shadowOf((WebView) page.findViewById(R.id.webview_page)).getLastLoadedUrl());

        promo.findViewById(R.id.btnBottom).performClick();
        // The bottom button opens a dialog with a list of shops; LibraryTest.laidOut lays it out
        // so that the holder at position 0 exists.
        RecyclerView shops = LibraryTest.laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.recycler));
        View russia = shops.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Russia", LibraryTest.text(russia, R.id.wb_shop_country));
        russia.performClick();
        // The expected redirect goes through the test server with the book code bg, the country ru
        // and the shop URL encoded as UTF-8, so each "/" becomes %2F and ":" becomes %3A.
        assertEquals(Uri.parse(server.url() + "/redirect.php?code=bg&country=ru&link="
                        + URLEncoder.encode("https://shop.example/catalog/1001/detail", "UTF-8")),
                shadowOf(promo).getNextStartedActivity().getData());
    }

    @Test
    public void promoDropsItsSpinnerWhenTheLinksComeAnewAndAnImageFails() throws Exception {
        aDisplayBookActivity book = BookContentsTest.openBook();
        book.findViewById(R.id.btnOrder).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        // The top image is pointed at a path on the test server that this test counts as a failing
        // load.
        intent.putExtra("INT_WB_TOP_IMAGE", server.url() + "/img/no_such_image.png");
        // Dropping both the key and the time leaves no cached links, so the promo fetches them
        // again when it is built.
        AppUtils.prefs.edit().remove("get_links.phpkey").remove("get_links.phptime").commit();   // links not cached

        WBIntroActivity promo = Robolectric.buildActivity(WBIntroActivity.class, intent).setup().get();
        TestSupport.waitUntil("the links and both image loads", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return promo.findViewById(R.id.loading).getVisibility() == View.GONE;
        });
        // The background behind the spinner is hidden too, even with one image failed.
        assertEquals(View.GONE, promo.findViewById(R.id.loading_bg).getVisibility());
    }

    @Test
    public void shopShowsShopsCategoriesAndABooksContents() {
        cLibraryAct lib = Robolectric.buildActivity(cLibraryAct.class, new Intent()).setup().get();
        ViewPager libPager = lib.findViewById(R.id.viewPager);
        // the catalog page (2) of the library: getCount() is 2, so the library never shows it; built here directly
        View catalog = (View) ((LibraryPagerAdapter) libPager.getAdapter()).instantiateItem(libPager, 2);
        // The shops adapter arrives asynchronously, hence the wait before the list is used.
        RecyclerView shopList = catalog.findViewById(R.id.shopsRecycler);
        TestSupport.waitUntil("the shops", () -> shopList.getAdapter() != null);
        // Laying the list out makes RecyclerView create the holder at position 0.
        View english = LibraryTest.laidOut(shopList).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("English books", LibraryTest.text(english, R.id.title));
        english.performClick();
        Intent intent = shadowOf(lib).getNextStartedActivity();
        assertEquals(aShopActivity.class.getName(), intent.getComponent().getClassName());
        // The language extra tells the shop which books to show, here English.
        assertEquals("eng", intent.getStringExtra(PrefKeys.language));

        aShopActivity shop = Robolectric.buildActivity(aShopActivity.class, intent).setup().get();
        TabLayout tabs = shop.findViewById(R.id.tabLayout);
        // The tab bar becomes visible once the shop's root data has arrived.
        TestSupport.waitUntil("the shop root", () -> tabs.getVisibility() == View.VISIBLE);
        // The second tab, at index 1, holds the categories.
        assertEquals(shop.getString(R.string.title_shop_cats), tabs.getTabAt(1).getText().toString());
        View pages = laidOut(shop.findViewById(R.id.viewPager));
        assertTrue(hasText(pages, "Scriptures"));
        // findText returns the whole row, so the click reaches the row's listener and not only its
        // TextView.
        findText(pages, "Bhagavad-gita As It Is").performClick();
        intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(aShopBookActivity.class.getName(), intent.getComponent().getClassName());
        // The shop opens the book page with the book id "bg1".
        assertEquals("bg1", intent.getStringExtra(PrefKeys.bookId));

        aShopBookActivity bookPage = Robolectric.buildActivity(aShopBookActivity.class, intent).setup().get();
        TabLayout bookTabs = bookPage.findViewById(R.id.tabLayout);
        TestSupport.waitUntil("the book", () -> bookTabs.getVisibility() == View.VISIBLE);
        // The book page has three tabs; the texts below come from all of them, laid out at once.
        assertEquals(3, bookTabs.getTabCount());
        View bookPages = laidOut(bookPage.findViewById(R.id.viewPager));
        assertTrue(hasText(bookPages, "Vyasa"));
        assertTrue(hasText(bookPages, "Observing the Armies"));
        assertTrue(hasText(bookPages, "Dhritarashtra said"));
        assertTrue(hasText(bookPages, "Sanjaya said"));
    }

    @Test
    public void loadMoreBooksOffersGitabaseAndShopLanguages() {
        LoadBooksActivity load = Robolectric.buildActivity(LoadBooksActivity.class, new Intent()).setup().get();
        TabLayout tabs = load.findViewById(R.id.tabLayout);
        // The tab bar becomes visible once the languages have been loaded.
        TestSupport.waitUntil("the languages", () -> tabs.getVisibility() == View.VISIBLE);
        View pages = laidOut(load.findViewById(R.id.viewPager));
        // Tapping the English gitabase row opens ShowDownloadableFiles for English.
        findText(pages, "English").performClick();
        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(ShowDownloadableFiles.class.getName(), next.getComponent().getClassName());
        assertEquals("eng", next.getStringExtra(PrefKeys.gbsLang));
        assertTrue(hasText(pages, "1"));   // the server holds one English gitabase
        // No other count is shown, so the server has no second English gitabase.
        assertFalse(hasText(pages, "2"));

        // The same screen also lists shop languages; this row opens the English shop.
        findText(pages, "English books").performClick();
        next = shadowOf(load).getNextStartedActivity();
        assertEquals(aShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("eng", next.getStringExtra(PrefKeys.language));
    }

    /**
     * Views that are never measured and laid out have zero size, and a RecyclerView binds no rows;
     * an exact 1000 by 3000 pass fixes that size.
     */
    private static View laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 3000);
        return v;
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    private static View findText(View v, String text) {
        // contentEquals compares the characters, so styled text matches a plain String. On a match
        // the loop climbs parents up to the RecyclerView's direct child.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!(v.getParent() instanceof RecyclerView))
                v = (View) v.getParent();
            return v;
        }
        // The search is depth first in child order, so the first matching view wins; it returns
        // null when no TextView shows the text.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
