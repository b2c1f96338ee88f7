/*
 * Represents one book row from the local database. The constructor stores only the key. load
 * copies the id, position, titles, code, a size total and three flags from the cursor's current
 * row. isTextbook and hasTag then classify the entry by its code and its tag.
 */
package com.syvero.reader.model;

import android.database.Cursor;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.compare.StringUtils;

public class BookEntry {
    public int id;
    public String bookCode;
    public int position;
    public String key = "";
    public String title;
    public String subtitle;
    public ImageItem chapter;

    public boolean visible = true;
    public boolean downloaded = false;

    public boolean locked = false;
    public boolean favorite = false;

    public int totalCount = 0;

    public String tag = "";
    public boolean selected = false;
    public String coverUrl;
    public String language;
    public String author;

    /**
     * book_code is not stored: bookCode stays null until load runs, and isTextbook needs it set.
     */
    public BookEntry(String uid, String book_code) {
        this.key = uid;
    }

    public void load(Cursor cursor){
        int colId = cursor.getColumnIndex(GitaDatabase.primaryKeyColumn);
        id = cursor.getInt(colId);

        colId = cursor.getColumnIndex(GitaDatabase.levelsColumn);
        position = cursor.getInt(colId);

        colId = cursor.getColumnIndex(GitaDatabase.authorColumn);
        title = cursor.getString(colId);

        colId = cursor.getColumnIndex(GitaDatabase.bookTitleColumn);
        subtitle = cursor.getString(colId);

        colId = cursor.getColumnIndex(GitaDatabase.bookTypeColumn);
        bookCode = cursor.getString(colId);

        // visible and downloaded are cleared before the guarded reads below, so a failed read
        // leaves them false. favorite is not cleared and keeps any earlier value.
        selected = false;
        visible = false ;
        downloaded = false ;

        // totalCount is the sum of two size columns. For example, 1200 and 300 give 1500.
        colId = cursor.getColumnIndex(GitaDatabase.bookTextSizeKey);
        totalCount = cursor.getInt(colId);
        colId = cursor.getColumnIndex(GitaDatabase.purportSizeColumn);
        totalCount += cursor.getInt(colId);

        // The three flag reads share one try block, so the first read that throws stops the rest.
        // The flags after it keep the values set above.
        try{
            colId = cursor.getColumnIndex(GitaDatabase.hasColorStructureColumn);
            favorite = cursor.getInt(colId)>0;

            colId = cursor.getColumnIndex(GitaDatabase.isSimpleAltColumn);
             visible = cursor.getInt(colId) > 0;

            colId = cursor.getColumnIndex(GitaDatabase.isSongBookColumn);
            downloaded = cursor.getInt(colId) >0;
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Matches the code exactly and case-sensitively against three fixed codes.
     */
    public boolean isTextbook() {
        return bookCode.equals("LTRS") || bookCode.equals("TLKS") ||bookCode.equals("ПШП");
    }

    public boolean hasTag()
    {
        return !StringUtils.isNullOrEmpty(tag);
    }
}
