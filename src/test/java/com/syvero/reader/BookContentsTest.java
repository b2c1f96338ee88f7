/*
 * Opens book 1 of the English gitabase in aDisplayBookActivity and checks its screen. The header
 * shows volume and reading time, and the Chapters and Pictures tabs are present. A chapter row
 * starts cDisplayChapter. Picture cards flip on long click and open the reader on click. The cards
 * menu switches to a two-column slide layout whose cards open the bottom drawer. The share menu
 * sends the book link through a chooser. openBook builds the intent and waits for the view model
 * before any view is inspected.
 */
package com.syvero.reader;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syvero.reader.adapter.ChaptersAdapter;
import com.syvero.reader.adapter.ChaptersPagerAdapter;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syvero.reader.AcceptTermsTest.hasText;
import static com.syvero.reader.LibraryTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookContentsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startWithGitabase("eng");
    }

    @Test
    public void bookShowsItsChaptersImageTabsAndReadingTime() {
        aDisplayBookActivity book = openBook();
        assertEquals(" ~ 6 pages", LibraryTest.text(book.getWindow().getDecorView(), R.id.book_volume));
        assertEquals("10 min", LibraryTest.text(book.getWindow().getDecorView(), R.id.book_time));
        // Clicking the reading time shows a message under the coordinator made of
        // msg_reading_takes and the same 10 min text.
        book.findViewById(R.id.book_time).performClick();
        TestSupport.idle();
        assertTrue(hasText(book.getCoordinatorLayout(), book.getString(R.string.msg_reading_takes) + " 10 min"));

        TabLayout tabs = book.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Chapters", tabs.getTabAt(0).getText().toString());
        assertEquals("Pictures", tabs.getTabAt(1).getText().toString());

        // findViewHolderForAdapterPosition returns only rows that are laid out, so the current
        // page's list is passed through LibraryTest.laidOut first.
        RecyclerView chapters = laidOut(ChaptersPagerAdapter.findCurrentRecycler(book.findViewById(R.id.viewPager)));
        assertEquals(2, chapters.getAdapter().getItemCount());
        View first = chapters.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(hasText(first, "Observing the Armies"));
        assertTrue(hasText(first, "4 pages"));
        first.performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(cDisplayChapter.class.getName(), next.getComponent().getClassName());
        // The chapter number and title reach cDisplayChapter as string extras, so the number is
        // compared as "1".
        assertEquals("1", next.getStringExtra(PrefKeys.chapterNum));
        assertEquals("Observing the Armies", next.getStringExtra(PrefKeys.chapterTitle));
    }

    @Test
    public void pictureCardsFlipOpenTheirTextAndTheirMenuChangesTheLayout() {
        aDisplayBookActivity book = openBook();
        ViewPager pager = book.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView cards = laidOut(ChaptersPagerAdapter.findCurrentRecycler(pager));
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        EasyFlipView flip = card.findViewById(R.id.easyflipview);
        assertFalse(flip.isBackSide());
        // A long click turns the card to its back side, where its text is shown.
        card.performLongClick();
        assertTrue(flip.isBackSide());
        assertTrue(hasText(card, "Arjuna and Krishna"));
        card.performClick(); // opens the card's text in the reader (the default open mode)
        Intent reader = shadowOf(book).getNextStartedActivity();
        assertEquals(AppUtils.getDisplayActivityClass().getName(), reader.getComponent().getClassName());
        // The reader must receive row id 1; the fallback 0 would mean the extra was missing.
        assertEquals(1L, reader.getLongExtra(PrefKeys.rowId, 0));

        book.findViewById(R.id.more_button).performClick(); // the tab's cards menu (ImageCardsMenuView)
        View cardsMenu = book.findViewById(R.id.bottomMenu);
        // Choosing two columns and then the slide layout rebuilds the tab as a ChaptersAdapter
        // whose first row holds a nested grid of cards.
        cardsMenu.findViewById(R.id.col2).performClick();
        cardsMenu.findViewById(R.id.slide).performClick();
        TestSupport.idle();
        cards = laidOut(ChaptersPagerAdapter.findCurrentRecycler(pager));
        assertTrue(cards.getAdapter() instanceof ChaptersAdapter);
        RecyclerView grid = laidOut(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler));
        // In the slide layout, clicking a grid card expands the bottom drawer, which then shows
        // the card's text.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        assertTrue(book.drawerController.isExpanded());
        View slides = book.findViewById(R.id.bottom_drawer);
        assertTrue(hasText(slides, "Arjuna and Krishna"));
    }

    @Test
    public void shareBookSendsTheBookLink() {
        aDisplayBookActivity book = openBook();
        book.findViewById(R.id.more_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // Popup items are matched by their text, so the tmenu_share_book label must equal an
        // item's toString; the matching item is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(book.getString(R.string.tmenu_share_book)))
                items.performItemClick(null, i, 0);
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT. The subject is the book
        // title and a second line joined by a newline.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://share.library.example/book?bid=1&db=texts&lang=eng&book=bg", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bhagavad-gita (eng)\nThe song of God", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Opens book 1 with the intent LibraryPagerAdapter.openBook builds for a book of 3 levels, and waits for its images. */
    static aDisplayBookActivity openBook() {
        // The extras describe a three-level book with song 1 in the texts database of the English
        // gitabase. Ids are passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), aDisplayBookActivity.class);
        intent.putExtra(PrefKeys.bookId, "1");
        intent.putExtra(PrefKeys.bookTitle, "Bhagavad-gita (eng)");
        intent.putExtra(PrefKeys.levels, 3);
        intent.putExtra(PrefKeys.songId, "1");
        intent.putExtra(PrefKeys.language, "eng");
        intent.putExtra(PrefKeys.dbTypePref, "texts");
        aDisplayBookActivity book = Robolectric.buildActivity(aDisplayBookActivity.class, intent).setup().get();
        // Waits until chaptersLoaded holds TRUE; while it is null or false the wait keeps going,
        // and only then are the views inspected.
        TestSupport.waitUntil("the images of the book",
                () -> Boolean.TRUE.equals(book.bookFragment.viewModel.chaptersLoaded.getValue()));
        // Checking the title confirms the header is bound to this intent before the tests read its
        // other fields.
        assertEquals("Bhagavad-gita (eng)", LibraryTest.text(book.getWindow().getDecorView(), R.id.book_title));
        return book;
    }
}
