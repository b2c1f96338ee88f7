/*
 * Holds a shop book's metadata, built empty, copied from a BookSummary or parsed from the shop's
 * JSON. It derives a page count from the character sizes of the book's text and purports.
 */
package com.syvero.reader.model;

import com.syvero.reader.shop.book.model.BookCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A book of the shop, as the shop API sends it. */
public class Book {
    private static final int CHARS_PER_PAGE = 1800;

    public String id;
    public String title;
    public String author;
    public String desc;
    public String coverURL;
    public ArrayList<BookCategory> cats = new ArrayList<>();
    protected int textSize;
    protected int purportSize;
    protected boolean recommended;

    public Book() {
    }

    public Book(BookSummary summary) {
        id = summary.uid;
        title = summary.title;
        author = summary.author;
        coverURL = summary.coverImage;
    }

    public Book(JSONObject js) {
        id = js.optString("uid");
        title = js.optString("title");
        author = js.optString("author");
        desc = js.optString("desc");
        // The null default, unlike the "" that optString gives the other strings, lets a missing
        // cover be told apart from an empty one.
        coverURL = js.optString("cover_image", null);
        textSize = js.optInt("text_size");
        purportSize = js.optInt("purport_size");
        recommended = js.optInt("editors_choice") == 1;
        JSONArray jCats = js.optJSONArray("categories");
        for (int i = 0; jCats != null && i < jCats.length(); i++) {
            JSONObject c = jCats.optJSONObject(i);
            if (c != null)
                cats.add(new BookCategory(c.optString("id"), c.optString("name")));
        }
    }

    public int getPages() {
        // Integer division rounds down and the floor is one page: 2000 + 1500 characters give 3500
        // / 1800 = 1 page, and a book without sizes also gives 1.
        return Math.max(1, (textSize + purportSize) / CHARS_PER_PAGE);
    }

    public boolean isRecommended() {
        return recommended;
    }
}
