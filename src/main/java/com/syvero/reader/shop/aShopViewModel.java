/*
 * Keeps one shop's root section list as LiveData and mirrors it into ShopData groups for
 * searching. loadBook swaps result for a fresh LiveData from AppUtils.contentStore and moves one
 * shared observer onto it. Each value that arrives is rebuilt by ShopData.fill into category
 * groups (from sections) and author groups (from pinnedSections). search then scans those groups,
 * and onCleared detaches the observer.
 */
package com.syvero.reader.shop;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import androidx.lifecycle.Observer;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.Book;
import com.syvero.reader.model.BookSection;
import com.syvero.reader.model.BookSummary;
import com.syvero.reader.model.CategoryGroup;
import com.syvero.reader.model.SectionList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class aShopViewModel extends ViewModel {

    /**
     * Replaced on each loadBook, so callers that observed an earlier instance stop receiving
     * updates.
     */
    public LiveData<SectionList> result = new MutableLiveData<SectionList>();

    public String bookId;

    // the shop's categories and authors with their books, kept in step with result
    public final ShopData shopData = new ShopData();
    /**
     * A single method-reference instance, so removeObserver can detach exactly the observer that
     * observeForever added.
     */
    private final Observer<SectionList> shopDataUpdater = shopData::fill;

    public void loadBook(String bookId) {
        this.bookId = bookId;
        // The observer must come off the old LiveData before it is replaced, or the old source
        // would keep refilling shopData.
        result.removeObserver(shopDataUpdater);
        result = AppUtils.contentStore.fetchShopRoot( bookId );
        // observeForever has no lifecycle owner, so only loadBook and onCleared ever remove this
        // observer.
        result.observeForever(shopDataUpdater);
    }

    ArrayList<BookSection> getFeaturedSections() {
        SectionList data = result.getValue();
        // Returns null until the first value has arrived.
        if( data!= null ) return data.pinnedSections;
        return null;
    }

    // основные разделы.
    ArrayList<BookSection> getSections() {
        SectionList data = result.getValue();
        if (data != null) return data.sections;
        return null;
    }

    /** Books of the shop whose title or author contains the (lower-case) query. */
    public LiveData<List<Book>> search(String query) {
        List<Book> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Categories come first, so a book listed under both a category and an author is kept with
        // its first occurrence.
        List<CategoryGroup> groups = new ArrayList<>(shopData.categories);
        groups.addAll(shopData.authors);
        for (CategoryGroup group : groups) {
            for (Book book : group.books) {
                // Only the text is lowercased, so the query must already be lowercase. For "War
                // and Peace" by "Tolstoy", the text is "war and peace tolstoy": "peace" matches
                // and "Peace" does not.
                String text = (book.title + " " + book.author).toLowerCase(Locale.getDefault());
                if (text.contains(query) && !ids.contains(book.id)) {
                    ids.add(book.id);
                    found.add(book);
                }
            }
        }
        // The search runs at once on the current shopData and returns LiveData already holding the
        // result; before any data arrives the list is empty.
        return new MutableLiveData<>(found);
    }

    @Override
    protected void onCleared() {
        result.removeObserver(shopDataUpdater);
    }

    /** The shop root as category and author groups of books. */
    public static class ShopData {
        public ArrayList<CategoryGroup> categories = new ArrayList<>();
        public ArrayList<CategoryGroup> authors = new ArrayList<>();

        void fill(SectionList data) {
            // Null data gives empty lists. Both lists are replaced rather than changed in place,
            // which is why search copies them first.
            categories = toGroups(data == null ? null : data.sections);
            authors = toGroups(data == null ? null : data.pinnedSections);
        }

        private static ArrayList<CategoryGroup> toGroups(ArrayList<BookSection> sections) {
            ArrayList<CategoryGroup> groups = new ArrayList<>();
            if (sections == null)
                return groups;
            for (BookSection section : sections) {
                CategoryGroup group = new CategoryGroup();
                // The id is the section title, so two sections with the same title produce groups
                // with equal ids.
                group.id = section.title;
                group.title = section.title;
                // A section without books still becomes an empty group.
                if (section.books != null)
                    for (BookSummary summary : section.books)
                        group.books.add(new Book(summary));
                groups.add(group);
            }
            return groups;
        }
    }
}
