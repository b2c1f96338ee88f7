/*
 * Public String fields named after the books table's columns; SqlTable.toContentValues matches
 * them to columns by name through reflection, so renaming a field drops it from writes. Every
 * value is held as a String, and toString shows only id, type and title.
 */
package com.syvero.reader.shop.book.model;

/** A row of the books table of a gitabase. */
public class SQL_Book extends SqlTable {
    public String _id;
    public String type;
    public String title;
    public String author;
    public String levels;
    public String web_abbrev;
    public String compare_code;
    public String issue;
    public String hasSanskrit;
    public String text_size;
    public String purport_size;
    public String isSongBook;
    public String hasColorStructure;
    public String isSimple;

    public SQL_Book() {
        super("books");
    }

    @Override
    public String toString() {
        return "SQL_Book{_id='" + _id + "', type='" + type + "', title='" + title + "'}";
    }
}
