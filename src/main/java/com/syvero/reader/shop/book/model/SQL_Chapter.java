/*
 * Chapter row whose public field names must match the chapters table's columns, since
 * SqlTable.toContentValues copies fields by name. Every value is held as a String, and toString
 * lists only the identifying fields.
 */
package com.syvero.reader.shop.book.model;

/** A row of the chapters table of a gitabase. */
public class SQL_Chapter extends SqlTable {
    public String book_id;
    public String song;
    public String number;
    public String title;
    public String desc;
    public String text_size;
    public String purport_size;
    public String prev_size_t;
    public String prev_size_p;

    public SQL_Chapter() {
        super("chapters");
    }

    @Override
    public String toString() {
        return "SQL_Chapter{book_id='" + book_id + "', song='" + song + "', number='" + number + "', title='" + title + "'}";
    }
}
