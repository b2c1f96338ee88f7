package com.syvero.reader.model;

/** An image card of a book chapter, saved as a file for display. */
public class BookImage {
    public String path;
    public String hint;
    public int number;
    public int kind;
    public int order;
    public int shuffleKey;

    public String getNumberText() {
        return number > 0 ? String.valueOf(number) : "";
    }
}
