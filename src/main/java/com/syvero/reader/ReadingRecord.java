/*
 * Fills a book entry's id, title, author and an estimated reading time from the cursor's current
 * row, reading columns by the names GitaDatabase defines.
 */
package com.syvero.reader;

import android.database.Cursor;

/**
 * Data holder for one book entry read from a database cursor.
 */
public class ReadingRecord
{
    public int bookId;
    public String bookTitle;
    public String bookAuthor;
    public int readingTime;
    public String note = "";
    public boolean selected;
    public String label;
    public String coverPath;
 
    public void populateFromCursor(android.database.Cursor cursor,
                                   GitaDatabase database,
                                   String title,
                                   String author)
    {
        bookId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.numberColumn));
        bookTitle = cursor.getString(cursor.getColumnIndex(GitaDatabase.titleColumn));
        bookAuthor = cursor.getString(cursor.getColumnIndex(GitaDatabase.descColumn));

        // The two size columns are summed as longs; dividing by 1800 on long values drops the
        // remainder before Math.round runs, so 4000 characters give 2 and 9000 give 5.
        long characterCount = cursor.getLong(cursor.getColumnIndex(GitaDatabase.bookTextSizeColumn))
                + cursor.getLong(cursor.getColumnIndex(GitaDatabase.purportSizeTotalColumn));

        readingTime = Math.round(characterCount / 1800);
    }
}
