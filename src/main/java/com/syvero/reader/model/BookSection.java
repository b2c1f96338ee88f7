/*
 * Groups books under a title. Featured and recommended sections extend it without adding fields.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

public class BookSection {
    public String title;

    public ArrayList<BookSummary> books;
}
