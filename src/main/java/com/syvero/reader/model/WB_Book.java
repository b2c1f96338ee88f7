package com.syvero.reader.model;

/**
 * Links a book code and language to the id that WB_Data puts into shop links.
 */
public class WB_Book {
    public String wb_book_id;
    public String book_code;
    public String lang;
}
