/*
 * Plain holder of five display switches for a shop book list, set together through the constructor
 * in its parameter order. All fields stay public and writable afterwards.
 */
package com.syvero.reader.shop.category_list;

/** What a shop book list shows. */
public class BookListingOptions {
    public boolean hideAuthor;
    public boolean showCategories;
    public boolean showPages;
    public boolean showRecommendIcon;
    public boolean recommendedStyle;

    public BookListingOptions(boolean hideAuthor, boolean showCategories, boolean showPages,
                              boolean showRecommendIcon, boolean recommendedStyle) {
        this.hideAuthor = hideAuthor;
        this.showCategories = showCategories;
        this.showPages = showPages;
        this.showRecommendIcon = showRecommendIcon;
        this.recommendedStyle = recommendedStyle;
    }
}
