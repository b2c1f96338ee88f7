/*
 * Prepares two text rows for side-by-side comparison, each read from its own database chosen by a
 * type and a language taken from the arguments. readArguments must run first: it fills both
 * TextRowInfo objects from the bundle and the preferences, then calls load on each. load reads the
 * row's numbering and its book's metadata and lists the neighbouring row ids. getText1Index and
 * getText2Index then find each row within that list. The display flags inherited from
 * CommonViewModel get defaults in the constructor, and readArguments overwrites them.
 */
package com.syvero.reader.viewmodel;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.R;

import java.util.ArrayList;
import java.util.List;

public class aCompareItemsVM extends CommonViewModel {

    /**
     * One side of the comparison: the row id and database it is read from, plus the numbering,
     * title parts and text that load fills in.
     */
    public class TextRowInfo {
        public String language;
        public String dbType, dbLang;
        public long rowId = 0;
        public List<Long> rowIds = new ArrayList<>();
        public int bookNumber, chapterNumber;
        int verseNumber;
        public int verseType;
        GitaDatabase database;
        String bookName, text;
        private String verseRef;
        private int hasNote;

        /**
         * Uses as many number parts as the book's level count calls for, then prefixes the book
         * name; e.g. verseType 4 with chapter 2, verse 3 and ref "5" gives "name 2.3.5", and
         * verseType 3 gives "name 3.5".
         */
        public String getTitle() {
            String str = "";
            if (verseType == 4)
                str = chapterNumber + "." + verseNumber + "." + verseRef;
            else if (verseType == 3)
                str = verseNumber + "." + verseRef;
            else
                str = verseRef;
            str = bookName + " " + str;
            return str;
        }

        /**
         * When the book's flag is 1, a marker character is put in front; concatenating the Spanned
         * from Html.fromHtml turns it into its plain text.
         */
        public String getDisplayText() {
            Object marker = "";
            if(hasNote == 1)
                marker = Html.fromHtml("&#x25BE;");
            return marker + text;
        }

        /**
         * Reads the numbering for rowId, then the book row for that book number; if either cursor
         * is null or empty, the matching fields keep their earlier values (0 or null at first).
         * chapterNumber comes from the song column and verseNumber from the chapter column.
         */
        public void load() {
            Cursor rowCursor;

            rowCursor = database.getNumsRowById(rowId);
            if ((rowCursor != null) && (rowCursor.moveToFirst())) {
                bookNumber = rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn));
                chapterNumber = rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsSongColumn));
                verseNumber = rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsChapterColumn));
                verseRef = rowCursor.getString(rowCursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));

                Cursor bookCursor = database.getBookCursor(bookNumber);
                if ((bookCursor != null) && (bookCursor.moveToFirst())) {
                    verseType = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.levelsColumn));
                    bookName = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.webAbbrevColumn));
                    // text holds the book's author column here, and dbType is overwritten with a
                    // value derived from that text and the language.
                    text = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.authorColumn));
                    dbType = AppUtils.getHeaderImage(text, language);
                    hasNote = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.hasSanskritFlag));
                }
                if (bookCursor != null)
                    bookCursor.close();
            }
            if(rowCursor != null)
                rowCursor.close();

            // This runs even when the row lookup failed, and then queries with zero or the
            // previous numbers; the index getters search the list it returns.
            rowIds = database.getNumIds(bookNumber, chapterNumber, verseType);
        }
    }

    /**
     * Text size from preferences, 100 when the key is unset.
     */
    public int textSize = 100;
    public TextRowInfo text1, text2;

    public aCompareItemsVM() {
        showSanskrit = false;
        hideDevanagari = true;
        hideWbw = false;
    }

    /**
     * Requires a non-null bundle; hideDevanagari comes from preferences rather than the bundle and
     * is true only when the stored value is "yes".
     */
    public void readArguments(Bundle arguments) {
        //  get parameters
        hideWbw = arguments.getBoolean("bHideWBW");
        showSanskrit = arguments.getBoolean("bShowSanskrit");
        hideDevanagari = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_hide_devanagari_key), "no").equals("yes");
        text1 = new TextRowInfo();
        text2 = new TextRowInfo();
        text1.rowId = arguments.getLong("text_row1");
        text1.language = arguments.getString("dblang1");
        text1.dbLang = arguments.getString("dbtype1");
        text1.database = AppUtils.libraryManager.getDatabase(text1.dbLang, text1.language);

        text2.rowId = arguments.getLong("text_row2");
        text2.language = arguments.getString("dblang2");
        text2.dbLang = arguments.getString("dbtype2");
        text2.database = AppUtils.libraryManager.getDatabase(text2.dbLang, text2.language);

        textSize = AppUtils.prefs.getInt(AppUtils.resources.getString(R.string.pr_text_size3), 100);

        // Loading comes last so that both databases are assigned before any query runs.
        text1.load();
        text2.load();
    }

    /**
     * Returns 0 when there is no id list, otherwise the row's position in it, which is -1 if the
     * row id is absent; e.g. ids [7, 9, 12] with rowId 9 give 1.
     */
    public int getText1Index() {
        if (text1.rowIds == null)
            return 0;
        if (text1.rowIds.size() == 0)
            return 0;
        return text1.rowIds.indexOf(text1.rowId);
    }

    /**
     * The same lookup as getText1Index, for the second text.
     */
    public int getText2Index() {
        if (text2.rowIds == null)
            return 0;
        if (text2.rowIds.size() == 0)
            return 0;
        return text2.rowIds.indexOf(text2.rowId);
    }
}
