/*
 * Adds a selection flag, a note and a chapter list to a book summary.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookDetail extends BookSummary {
    public boolean selected = false;
    public String note = "";

    public ArrayList<Chapter> chapters;

    /**
     * Fills only the summary fields, so chapters stays null.
     */
    public BookDetail(JSONObject json) {
        super(json);
    }

    /**
     * Sets only the flag and note, leaving every summary field null.
     */
    public BookDetail(boolean b, String error) {
        selected = b;
        note = error;
    }
}
