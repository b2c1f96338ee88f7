/*
 * Plain holder for two book-section lists, a failure flag and error text.
 */
package com.syvero.reader.model;

import java.util.ArrayList;

public class SectionList {
    /**
     * Both lists start null until something assigns them.
     */
    public ArrayList<BookSection> sections;
    public ArrayList<BookSection> pinnedSections;

    public boolean failed = false;
    public String error = "";
}
