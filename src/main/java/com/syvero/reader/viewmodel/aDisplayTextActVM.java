/*
 * Holds the state of a text reading screen: the open database, the book and verse position, the
 * verse row ids and the display settings. readArguments takes the database either from a launch
 * bundle or from a link path split into parts. It then resolves the target row id and passes the
 * book id to loadText. loadText fills the book entry, titles, cross-reference lists, note text and
 * bookmark label. A failure to open the database or to find the row is reported and rethrown to
 * the caller, while the other methods answer position queries against verseIds and cache word
 * lists per page in a shared map.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;

import com.syvero.reader.AppUtils;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookInfo;
import com.syvero.reader.model.BookRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class aDisplayTextActVM extends CommonViewModel {

    public boolean psModeEnabled = false;

    /**
     * -1 means no row has been resolved yet; readArguments looks the row up from the bundle only
     * while it is still -1.
     */
    public long textRowId;
    public String readingId;
    private BookRepository navigator;
    public int levels;
    public BookEntry position;

    public int matchCount;
    public String lang, dbType;
    public String recordId, highlightKey;
    /**
     * Row ids of the verses in the current book section, set by loadText; indexOfVerse and
     * getCurrentIndex search this list.
     */
    List<Long> verseIds;
    public int scrollPosition;
    public int verseIndex;
    public int textSize;
    public String noteText;
    public boolean hasNote;
    public long scrollToNoteId;

    String searchOffsets, searchQuery;

    public GitaDatabase database;
    public long startRowId;
    public String bookTitle, bookTitleFull;

    // the reading session: when it started, and the reading-list entry waiting to be saved
    public long readingStartTime;
    public BookInfo pendingReading;

    /**
     * These defaults stay in place when readArguments finds no language or type, and position
     * starts as an entry built for them.
     */
    public aDisplayTextActVM() {
        new MutableLiveData<>();
        lang = "eng";
        dbType = "texts";
        textSize = 100;
        position = new BookEntry(dbType, lang);
        matchCount = 0;
        levels = 0;
        textRowId = -1;
        readingId = "";
        startRowId = 0;
        searchOffsets = "";
        searchQuery = "";
        noteText = "";
        showSanskrit = false;
        hideDevanagari = true;
        hideWbw = false;
    }

    /**
     * Preferences load first so that bundle or link values can override them. When bundle is null,
     * paths must be non-null and non-empty, because the link branch reads its parts without
     * checking.
     */
    public void readArguments(Bundle bundle, List<String> paths) throws Exception {
        // load setting from prefs
        loadSettings();
        Exception oException;
        if(bundle != null){
            lang = bundle.getString(PrefKeys.language);
            dbType = bundle.getString(PrefKeys.dbTypePref);
        }else if((paths != null) && (paths.get(0).equals(PrefKeys.linkPrefix))){
            //  link: prefix, type, language, book code, numbers
            dbType = paths.get(1);
            lang = paths.get(2);
        }

        // When either value is missing, it falls back to the library manager's current text.
        if (lang == null)
            lang = AppUtils.libraryManager.getCurrentText().language;
        if (dbType == null)
            dbType = AppUtils.libraryManager.getCurrentText().textsType;

        psModeEnabled = AppUtils.prefs.getBoolean("PSModeEnabled", false);
        readingStartTime = System.currentTimeMillis();

        if (bundle != null) {
            //  normal launch
            searchOffsets = bundle.getString("SearchOffsets");
            searchQuery = bundle.getString("SearchQuery");
            scrollToNoteId = bundle.getLong("ScrollToNoteID", -1);
            database = AppUtils.libraryManager.getDatabase(dbType, lang);
            navigator = new BookRepository(database);
            // A missing database and a failed version check both abort with the same localized
            // error, which names the type and language.
            if (database == null)
                throw new Exception(AppUtils.appContext.getString(R.string.msg_errorOpeningDatabase, dbType, lang));
            if(!database.checkDbVersion())
                throw new Exception(AppUtils.appContext.getString(R.string.msg_errorOpeningDatabase, dbType, lang));

            recordId = bundle.getString("RecordID");
            readingId = bundle.getString("readingID");
            // On a first call textRowId is still -1 from the constructor. A RecordID from a search
            // is mapped to a row through the database; otherwise the bundle carries the row id
            // directly.
            if (textRowId == -1) {
                if (recordId != null) {
                    //  search result
                    textRowId = database.getNumsIdByTxtNo(recordId);
                } else {
                    //  normal
                    textRowId = bundle.getLong(PrefKeys.textRowId);
                }
            }

            highlightKey = bundle.getString(PrefKeys.highlightKey, null);
            scrollPosition = bundle.getInt("Scroll", -1);

            Cursor rowCursor;
            // The row's song column becomes verseIndex before loadText runs, because loadText
            // queries verse ids and the note for that index.
            rowCursor = database.getNumsRowById(textRowId);
            if (rowCursor != null) {
                if (rowCursor.moveToFirst()) {
                    verseIndex = rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsSongColumn));
                    loadText(rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn)));
                }
                rowCursor.close();
            }

        } else {
            //  open the text given by the link path
            try {
                // Link launches carry no search hits, and verseIndex stays 1 unless the book has
                // four levels.
                searchOffsets = null;
                verseIndex = 1;

                String chapterNo = null, textNo = "1";
                Cursor rowCursor;
                if (paths.get(0).equals(PrefKeys.linkPrefix)) {
                    //  link: prefix, type, language, book code, numbers
                    openDatabase(paths.get(3));

                    // openDatabase has already set levels. After the book code, a four-level book
                    // takes verse index, chapter and text numbers, a three-level book takes
                    // chapter and text, and any other book takes the text only; e.g. a three-level
                    // book followed by "2" and "13" gives chapterNo "2" and textNo "13".
                    try {
                        if (levels == 4) {
                            verseIndex = Integer.valueOf(paths.get(4));
                            chapterNo = paths.get(5);
                            textNo = paths.get(6);
                        } else if (levels == 3) {
                            chapterNo = paths.get(4);
                            textNo = paths.get(5);
                        } else {
                            textNo = paths.get(4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.reportError(e);
                    }
                } else {
                    //  link: language, book code, numbers
                    dbType = "texts";
                    lang = paths.get(0);
                    openDatabase(paths.get(1));

                    try {
                        if (levels == 4) {
                            verseIndex = Integer.valueOf(paths.get(2));
                            chapterNo = paths.get(3);
                            textNo = paths.get(4);
                        } else if (levels == 3) {
                            chapterNo = paths.get(2);
                            textNo = paths.get(3);
                        } else {
                            textNo = paths.get(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.reportError(e);
                    }
                }

                // If the first lookup finds nothing, the second moves textNo to the next argument
                // and passes an empty string in its old place.
                rowCursor = database.getTextCursor(String.valueOf(position.id), String.valueOf(verseIndex), chapterNo, textNo, "", levels);
                if ((rowCursor == null)||(!rowCursor.moveToFirst())) {
                    rowCursor = database.getTextCursor(String.valueOf(position.id), String.valueOf(verseIndex), chapterNo, "", textNo, levels);
                }

                if ((rowCursor != null) && rowCursor.moveToFirst()) {
                    textRowId = rowCursor.getLong(rowCursor.getColumnIndex(GitaDatabase.numsRowId));
                }
                // textRowId is still -1 when neither query matched, and that aborts with an error.
                if (textRowId == -1) {
                    throw new Exception(AppUtils.appContext.getString(R.string.msg_errorOpeningText));
                }
                // loadText runs a second time here, now with the parsed verseIndex; the call
                // inside openDatabase used the index set before the path was parsed.
                loadText(rowCursor.getInt(rowCursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn)));
            } catch (Exception e) {
                // Link failures, including the errors thrown by openDatabase, are reported once
                // here and then rethrown.
                oException = e;
                ErrorReporter.reportError(oException);
                throw oException;
            }
        }
        try {
            return;
        } catch (Exception e) {
            oException = e;
        }
        ErrorReporter.reportError(oException);
        throw oException;
    }

    public List<Long> getVerseIds() {
        return verseIds;
    }

    /**
     * showSanskrit is true when the key is unset, because the default "show" matches. A missing
     * string resource is only reported, and the fields already set keep their values.
     */
    public void loadSettings() {
        try {
            showSanskrit = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_sanskr_key), "show").equals("show");
            hideDevanagari = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_hide_devanagari_key), "no").equals("yes");
            textSize = AppUtils.prefs.getInt(AppUtils.resources.getString(R.string.pr_text_size2), 100);
        } catch (Resources.NotFoundException e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Reads a string-array resource named after a page id: the language, plus the verse index for
     * books with more than three levels, e.g. "eng" with verseIndex 2 gives "eng2". Each non-empty
     * row i is split on commas, and every word is stored as "i:word". Results are cached in the
     * shared AppUtils.pageIndex map, which is created on first use; when no such resource exists,
     * null is returned and nothing is cached.
     */
    public ArrayList<String> getWordList() {
        int j;
        String language = position.language.toLowerCase();
        String pageId = language + (levels > 3 ? verseIndex : "");
        if (AppUtils.pageIndex == null)
            AppUtils.pageIndex = new HashMap<>();
        if (AppUtils.pageIndex.containsKey(pageId))
            return AppUtils.pageIndex.get(pageId);
        String packageName = AppUtils.appContext.getPackageName();
        String arrName = "prabhupada_verses_" + pageId;
        int arrId = AppUtils.resources.getIdentifier(arrName, "array", packageName);
        if (arrId == 0)
            return null;
        ArrayList<String> wordsList = new ArrayList<>();
        String[] rows = AppUtils.resources.getStringArray(arrId);
        for (int i = 0; i < rows.length; i++) {
            if (!rows[i].equals("")) {
                String[] words = rows[i].split(",");
                for (j = 0; j < words.length; j++)
                    wordsList.add(String.valueOf(i) + ":" + words[j]);
            }
        }
        AppUtils.pageIndex.put(pageId, wordsList);
        return wordsList;
    }

    /**
     * Position of the current row in verseIds, with the same 0 and -1 results as indexOfVerse.
     */
    public int getCurrentIndex() {
        return indexOfVerse(textRowId);
    }

    /**
     * True only for a non-null, non-empty reading id.
     */
    public boolean hasReading() {
        return (readingId != null) && (!readingId.isEmpty());
    }


    /**
     * Refreshes the verse-dependent values that loadText also sets: noteText only for favorite
     * books, and matchCount always, for the new index.
     */
    public void setVerseIndex(int index) {
        verseIndex = index;
        if (position.favorite)
            noteText = database.getSongBgColor(String.valueOf(position.id), String.valueOf(verseIndex));
        matchCount = database.getTextSizeTotal(position.id, Integer.valueOf(verseIndex), true);
    }

    /**
     * Requires database to be set. The BookRepository is created on demand because the link path
     * never builds one. levels comes from the entry's position field and drives the verseIds
     * query. Any exception is only reported, so fields set before the failure hold their new
     * values and the rest keep their old ones.
     */
    public void loadText(int bookId) {
        try {
            if (navigator == null)
                navigator = new BookRepository(database);
            position = navigator.getBook(bookId);
            levels = position.position;
            verseIds = database.getNumIds(bookId, verseIndex, levels);

            bookTitle = AppUtils.libraryManager.getBookTitle(false, position.language, dbType, lang, position.id);
            bookTitleFull = AppUtils.libraryManager.getBookTitle(true, position.language, dbType, lang, position.id);
            compareItems = AppUtils.libraryManager.findRefs(false, position.language, dbType, lang, position.id);
            translationItems = AppUtils.libraryManager.findRefs(true, position.language, dbType, lang, position.id);

            if (position.favorite)
                noteText = database.getSongBgColor(String.valueOf(position.id), String.valueOf(verseIndex));
            matchCount = database.getTextSizeTotal(position.id, Integer.valueOf(verseIndex), true);

            // Four-level books find the bookmark label by book id and verse index, other books by
            // the whole entry; the label is left as it is when no bookmark store exists.
            if (AppUtils.bookmarkStore != null) {
                if (position.position == 4)
                    position.tag = AppUtils.bookmarkStore.findBookmarkLabel(position.id, String.valueOf(verseIndex),
                            database.textsType, database.language);
                else
                    position.tag = AppUtils.bookmarkStore.getBookmarkLabel(position,
                            database.textsType, database.language);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Opens the database for the current dbType and lang, reads the level count and primary key of
     * the book with the given code, and loads that book.
     */
    private void openDatabase(String str) throws Exception {
        //  open database
        database = AppUtils.libraryManager.getDatabase(dbType, lang);
        if (database == null)
            throw new Exception(AppUtils.appContext.getString(R.string.msg_errorOpeningDatabase, dbType, lang));

        if(!database.checkDbVersion())
            throw new Exception(AppUtils.appContext.getString(R.string.msg_errorOpeningDatabase, dbType, lang));
        levels = Integer.valueOf(database.getBookFieldByCode(str, GitaDatabase.levelsColumn));
        int i = Integer.valueOf(database.getBookFieldByCode(str, GitaDatabase.primaryKeyColumn));
        loadText(i);
    }

    /**
     * Returns 0 when no verse ids are loaded, otherwise the index of the given row id, or -1 when
     * it is absent; e.g. verseIds [40, 41, 42] with row 42 give 2.
     */
    public int indexOfVerse(long index) {
        if (verseIds == null)
            return 0;
        if (verseIds.size() == 0)
            return 0;
        return verseIds.indexOf(index);
    }

    public boolean hasPendingReading() {
        return pendingReading != null;
    }
}
