/*
 * Builds the chapter list screen for one book chapter. load(Bundle) resolves the database and book
 * from the bundle's keys. In notes mode (mode above 2) it fills notes and per-chapter note
 * counters; otherwise it fills per-text note counters and the chapter rows. It then opens four
 * image cursors, turns each one with rows into a Section, and fills those sections on a worker
 * thread that posts chaptersLoaded. A second thread writes the chapter or bookmark file and posts
 * linksLoaded. The section helpers all search the shared sections list by sectionId, and the font
 * size is stored under a key built from texts type, book and mode.
 */
package com.syvero.reader.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.ReadingCounters;
import com.syvero.reader.ReadingRecord;
import com.syvero.reader.SearchResult;
import com.syvero.reader.UserDataHelper;
import com.syvero.reader.GitaDatabase;
import com.syvero.reader.cDisplayChapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookRepository;
import com.syvero.reader.model.ChapterGroup;
import com.syvero.reader.model.ChapterImagePrefs;
import com.syvero.reader.model.ChapterItem;
import com.syvero.reader.model.ImageItem;
import com.syvero.reader.model.WB_Data;
import com.syvero.reader.net.KeyCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers read the public fields after load returns, but the image sections and link files are
 * finished on worker threads, so they should wait for chaptersLoaded and linksLoaded, which are
 * set with postValue.
 */
public class ChapterListViewModel extends ViewModel {
    public GitaDatabase database;
    /**
     * Rows of the chapter list, cleared and rebuilt by loadChapters.
     */
    public ArrayList<SearchResult> chapters;
    /**
     * Note counters per text number, keyed by the number string from the bookmark store and filled
     * by loadPageRanges.
     */
    public HashMap<String, ReadingCounters> pageRangesByName;
    public List<ReadingRecord> notes;
    public ChapterItem bookDetails;
    public BookEntry book;
    /**
     * -1 means no start page is known; updateChapterInfo replaces it with the result of
     * findStartPage.
     */
    public int lastPage;
    public String title;
    public boolean loading = false;
    public MutableLiveData<Boolean> chaptersLoaded = new MutableLiveData<>();
    public MutableLiveData<Boolean> linksLoaded = new MutableLiveData<>();
    /**
     * Note counters for notes mode, keyed as chapterId, a dash, then the chapter or song number.
     */
    public HashMap<String, ReadingCounters> pageRangesByNumber;
    /**
     * In chapter mode this is 1 plus each row's rounded size divided by 1800; in notes mode it is
     * 1 plus the sum of each note's readingTime.
     */
    public int totalPages;
    public ArrayList<Section> sections;
    public boolean showNotes;
    public boolean showSanskrit = true;
    public WB_Data links;
    /**
     * One cursor per image set (1 to 4). openCursors opens them, closes any that are empty, and
     * loadImageSections later reads them again on the worker thread.
     */
    Cursor mainImageCursor;
    Cursor secondImageCursor;
    Cursor thirdImageCursor;
    Cursor fourthImageCursor;
    public float fontSize;
    public String bookId;
    public String chapterId;
    /**
     * Comes from the bundle's levels key. Values above 2 select the notes path, and 3 selects the
     * chapter-number column in loadNotePageRanges. It is also part of the font-size key and the
     * image queries.
     */
    public int mode;
    /**
     * Empty by default. load sets it to the bookId of the single note when notes mode finds
     * exactly one note.
     */
    public String filter = "";
    /**
     * Holds the cache path, which ImageItem.loadAll receives on the worker thread.
     */
    private String userId;

    public ChapterListViewModel() {
        lastPage = -1;
    }

    /**
     * Returns false as soon as one section is not marked loaded. It returns true for an empty
     * list, and also when sections is null, because the exception is caught and control falls
     * through to the return.
     */
    private boolean allImagesLoaded() {
        try {
            for (int i = 0; i<sections.size(); i++)
                if (!sections.get(i).loaded)
                    return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return true;

    }

    /**
     * Uses the bookmark for this book to find the chapter to start from. Position-4 books query
     * with chapterId as an integer, and all other books query with 0. A missing cursor, an empty
     * result or any exception yields -1.
     */
    private int findStartPage() {
        try {
            Cursor cursor = AppUtils.bookmarkStore.queryBookmarks(book.id, book.position == 4 ? Integer.valueOf(chapterId) : 0, database.textsType, database.language);
            if (cursor == null)
                return -1;
            if (!cursor.moveToFirst())
                return -1;

            int textNum = cursor.getInt(cursor.getColumnIndex(UserDataHelper.bmTextIdColumn));

            // if location is zero, take the chapter from the stored chapter path
            if (textNum == 0) {
                String[] chapterIds = cursor.getString(cursor.getColumnIndex(UserDataHelper.bmChapterIdColumn)).split(",");
                cursor.close();

                // The chapter is the second-to-last field of the stored path, so the path
                // "5,12,40" yields 12.
                return Integer.valueOf(chapterIds[chapterIds.length-2]);
            }

            // For a non-zero text id, the chapter number is read from the text-numbers row of that
            // text.
            Cursor numsCursor = database.getTextsForNums(textNum);
            if (numsCursor == null)
                return -1;
            if (!numsCursor.moveToFirst())
                return -1;

            return numsCursor.getInt(numsCursor.getColumnIndex(GitaDatabase.textNumsChapterColumn));

        }
        catch(Exception e)
        {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return -1;
    }

    /**
     * If the show-cards preference is anything other than "show" (missing counts as "show"), it
     * returns false without opening cursors. Otherwise it adds a Section for each image cursor
     * that has rows and returns true when at least one was added.
     */
    private boolean openCursors() {
        boolean res = false;
        boolean bShowCards = true;


        try {
            bShowCards = AppUtils.prefs.getString(AppUtils.appContext.getString(R.string.pr_show_cards_key), "show").equals("show");
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        if (!bShowCards) {
            return false;
        }

        // Stored in a field because the background thread in load passes it to ImageItem.loadAll.
        userId = AppUtils.getCachePath();

        // открываем курсоры картинок
        mainImageCursor = database.getImageCursor(bookId, chapterId, book.position, 1, false);
        secondImageCursor = database.getImageCursor(bookId, chapterId, book.position, 2, false);
        fourthImageCursor = database.getImageCursor(bookId, chapterId, book.position, 4, false);
        thirdImageCursor = database.getImageCursor(bookId, chapterId, book.position, 3, false);

        try
        {
            if (sections == null)
                sections = new ArrayList<>();

            // Sections are added in the order 1, 2, 4, 3, and getSectionPages indexes this list by
            // position. If only sets 1 and 4 have rows, sections is [1, 4] and getSectionPages(2)
            // returns 4.
            if (mainImageCursor.moveToFirst()) {
                addSection(1);
                res = true;
            }
            else
                mainImageCursor.close();

            if (!bShowCards)
                return res;

            if (secondImageCursor.moveToFirst()) {
                addSection(2);
                res = true;
            }
            else
                secondImageCursor.close();

            if (fourthImageCursor.moveToFirst()) {
                addSection(4);
                res = true;
            }
            else
                fourthImageCursor.close();

            if (thirdImageCursor.moveToFirst()) {
                addSection(3);
                res = true;
            }
            else
                thirdImageCursor.close();


        }
        catch(Exception e)
        {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return res;
    }

    /**
     * Runs on the worker thread after openCursors. It rewinds each cursor and fills the matching
     * section through loadImageGroups. All four cursors share one try block, so an exception stops
     * the remaining cursors from loading.
     */
    private void loadImageSections() {
        try
        {
            if (sections == null)
                sections = new ArrayList<>();

            if (mainImageCursor.moveToFirst())
                loadImageGroups(1, mainImageCursor);
            else
                mainImageCursor.close();

            if (secondImageCursor.moveToFirst())
                loadImageGroups(2, secondImageCursor);
            else
                secondImageCursor.close();

            if (fourthImageCursor.moveToFirst())
                loadImageGroups(4, fourthImageCursor);
            else
                fourthImageCursor.close();

            if (thirdImageCursor.moveToFirst())
                loadImageGroups(3, thirdImageCursor);
            else
                thirdImageCursor.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

    }

    /**
     * Reads the cached reply for the links endpoint through KeyCache. If the reply is not empty,
     * Gson parses it into WB_Data; otherwise links keeps its previous value and hasLinks returns
     * false while it is null.
     */
    private void loadLinks() {
        KeyCache keyCache = new KeyCache("get_links.php", AppUtils.mirrorUrl + "get_links.php");
        String jsonConfig = keyCache.getCachedKey();
        if (!jsonConfig.equals("")) {
            Gson gson = new Gson();
            links = gson.fromJson(jsonConfig, WB_Data.class);
        }
    }

    /**
     * Groups bookmark-store rows by text number, so that consecutive rows with the same number
     * fill one ReadingCounters. Rows (5, type 1, 2), (5, type 2, 1), (6, type 1, 4) give "5" with
     * counts 1→2 and 2→1, and "6" with 1→4. The rows must be ordered by number, because a number
     * that comes back later gets a new counter object that replaces the earlier one in the map.
     */
    public void loadPageRanges() {
        if (pageRangesByName != null)
            pageRangesByName.clear();
        else
            pageRangesByName = new HashMap<String, ReadingCounters>();

        String currentPageNo = "";
        String currentItem = "";
        ReadingCounters currentRange = null;

        Cursor cursor = AppUtils.bookmarkStore.queryNoteTypeCounts(
                database.textsType, database.language, bookId, chapterId, filter, book.position);

        if (cursor.moveToFirst())
        {
            currentPageNo = cursor.getString(cursor.getColumnIndex(UserDataHelper.textNoColumn));

            do {
                // On the first pass currentItem is empty, so the number read before the loop is
                // used as it is.
                if (!currentItem.equals(""))
                    currentPageNo = cursor.getString(cursor.getColumnIndex(UserDataHelper.textNoColumn));

                // new page no - enumerate all counters
                if (!currentPageNo.equals(currentItem))
                {
                    currentRange = new ReadingCounters();
                    pageRangesByName.put(currentPageNo, currentRange);
                    currentItem = currentPageNo;
                }

                int noteType = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn));
                // The count is read from the column just after the type column, so this depends on
                // the column order of the query.
                int noteCount = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn) + 1);
                if (currentRange != null)
                    currentRange.setCount(noteType, noteCount);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * Joins texts type, language, book and chapter with no separator between them.
     */
    public String getCacheKey() {
        return database.textsType + database.language + bookId + chapterId;
    }

    /**
     * Letter books (book code "LTR" in an English texts database) list letters labelled 1, 2, 3
     * and so on. Every other book lists either search-index texts or a numbers range. When the
     * query has no rows the method returns early, leaving an empty list and totalPages at 1.
     */
    private void loadChapters() {
        totalPages = 1;

        if (chapters == null)
            chapters = new ArrayList<>();
        else
            chapters.clear();

        Cursor chaptersCursor = null;

        int startOffset;

        if (database.isTextsType() && book.bookCode.equals("LTR") && database.language.equals("eng"))
        {
            // read letter texts
            chaptersCursor = database.getTopicLetters(String.valueOf(chapterId), filter);
            if (chaptersCursor.moveToFirst()) {

                int labelTag = 1;
                do {
                    SearchResult item = new SearchResult();
                    item.letterRow = true;
                    item.rowId = chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.letterRowId));
                    item.recordId = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.recordIdColumn));
                    item.chapterNum = chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.chapterColumn));
                    item.topicsLabel = cDisplayChapter.buildTopicsLabel(chaptersCursor, book, database, false);
                    // The label is the running position in the list, not the record id.
                    item.label = String.valueOf(labelTag);
                    // Removes the "<br>&mdash;" sequence before the head text is rendered as HTML.
                    item.headText = Html.fromHtml(chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.headColumn)).replace("<br>&mdash;", ""));
                    item.kind = 1;
                    chapters.add(item);
                    labelTag++;

                } while (chaptersCursor.moveToNext());
            }
            chaptersCursor.close();
        }
        else {
            // The search index is used only when the book or chapter flags it and Sanskrit display
            // is on.
            boolean useSearchIndex = usesSearchIndex() && showSanskrit;

            if (useSearchIndex)
                chaptersCursor = database.getTexts(String.valueOf(bookId), String.valueOf(chapterId), filter, book.position);
            else {
                chaptersCursor = database.getNumsRange(String.valueOf(bookId), String.valueOf(chapterId), filter, book.position);
            }

            if (!chaptersCursor.moveToFirst())
                return;

            startOffset = 1;
            do {
                SearchResult item = new SearchResult();
                item.rowId = chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.numsRowId));

                if (book.isTextbook())
                {
                    // CHN#. SUBHEADING@TOPICS
                    String text = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.previewColumn));
                    // Splits the preview on "@": field 0 is the head, field 1 the topics and field
                    // 2 the label, so "1. Intro@Duty@12" gives "1. Intro", "Duty" and "12". If
                    // fields are missing, the empty catch leaves whatever was set up to that
                    // point.
                    String[] commaSeparatedFields = text.split("@");

                    item.headText = commaSeparatedFields[0].trim();
                    item.kind = 1;
                    item.recordId = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.textIndexTxtNoColumn));
                    try {
                        if (database.language.equals("eng")) {
                            String topicsCount = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.service2Column));
                            if (!topicsCount.equals("0") & !topicsCount.equals(""))
                                item.topicsLabel += ", " + topicsCount +" topics";
                        }
                        item.topicsLabel = commaSeparatedFields[1].trim();
                        item.label = commaSeparatedFields[2].trim();
                    }
                    catch (Exception ex) {}
                } else {
                    // get actual text from database
                    item.headText = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.previewColumn));
                    if (useSearchIndex)
                        item.translit = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.translitTextColumn));

                    // hide too short previews
                    if (AppUtils.isLoaded & item.headText.length() < 4)
                        item.headText = "";

                    item.label = chaptersCursor.getString(chaptersCursor.getColumnIndex(GitaDatabase.textIndexTxtNoColumn));

                    long length = chaptersCursor.getLong(chaptersCursor.getColumnIndex(GitaDatabase.songsTextSizeColumn));

                    // length is a long, so length / 1800 is integer division before floor or round
                    // is applied. Starting at 1, rows of size 4000 and 1000 get pages 1 and 3, and
                    // totalPages becomes 1 + 2 + 0 = 3.
                    if (isPaged())
                    {
                        item.pageNum = startOffset;
                        startOffset += Math.floor( length / 1800 );
                    }
                    totalPages += Math.round(length / 1800);

                    item.startOffset = 0L;
                    database.tableHasColumn(GitaDatabase.textNumsTable, GitaDatabase.textSeqNoColumn);
                    if (database.tableHasColumn(GitaDatabase.textNumsTable, GitaDatabase.imagesColumn))
                        item.imageCount = chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.imagesColumn));
                    item.endOffset = 0L;
                    database.tableHasColumn(GitaDatabase.textNumsTable, GitaDatabase.textOffsetColumn);

                    // The row kind is taken from the has-purport column.
                    item.kind =  chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.hasPurportColumn));
                    // The two service ids are optional, so a failure to read them is only printed.
                    try
                    {
                        item.service1Id =  chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.service1Column));
                        item.service2Id = chaptersCursor.getInt(chaptersCursor.getColumnIndex(GitaDatabase.service2Column));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                chapters.add(item);
            } while (chaptersCursor.moveToNext());
        }
    }

    /**
     * Starts at 1 and adds one for each image cursor that is non-null and has rows, giving a value
     * from 1 to 5. It moves each cursor it checks to its first row.
     */
    public int countSections() {
        int sectionCount = 1;

        if (mainImageCursor != null && mainImageCursor.moveToFirst())
            sectionCount++;
        if (thirdImageCursor != null && thirdImageCursor.moveToFirst())
            sectionCount++;
        if (fourthImageCursor != null && fourthImageCursor.moveToFirst())
            sectionCount++;
        if (secondImageCursor != null && secondImageCursor.moveToFirst())
            sectionCount++;

        return sectionCount;
    }

    /**
     * Position-4 books take the subheader from the chapter label, and take the title from the
     * chapter's noteText when the book is visible. The two parts are trimmed and joined with a
     * newline.
     */
    public String getHeader() {
        String header;
        String subheader = book.position == 4 ? bookDetails.label : book.subtitle;

        header = book.position == 4 && book.visible ? bookDetails.noteText : book.title;
        header = header.trim() + "\n" + subheader.trim();

        return header;
    }
    /**
     * Books below position 4 use the book code. Others add the chapter key, so code "AB" with key
     * "X1" gives "abx1". hasLinks looks up this key.
     */
    public String getBookKey() {
        String key;

        if (book.position < 4)
            key = book.bookCode;
        else
            key = book.bookCode + bookDetails.key;

        return key.toLowerCase();
    }

    /**
     * Below position 4 the book's locked flag decides. Otherwise the chapter's selected flag
     * decides, and a missing chapter counts as false.
     */
    public boolean usesSearchIndex() {
        return book.position < 4 ? book.locked : bookDetails != null && bookDetails.selected;

    }

    /**
     * Below position 4 the book's visible flag decides. Otherwise a missing chapter counts as
     * paged, and an existing one uses its visible flag.
     */
    public boolean isPaged() {
        return book.position < 4 ? book.visible : bookDetails == null || bookDetails.visible;
    }

    public boolean hasLinks() {
        if (links == null)
            return false;

        String bookKey = getBookKey();
        return links.hasBook(bookKey, database.language);
    }

    /**
     * Turns each chapter row of the book into a ReadingRecord, and sets totalPages to 1 plus the
     * sum of their readingTime values.
     */
    public void loadNotes() {
        Cursor chaptersCursor = null;
        totalPages = 1;

        if (notes == null)
            notes = new ArrayList<>();
        else
            notes.clear();

        chaptersCursor = database.getChaptersByBook(String.valueOf(bookId), String.valueOf(chapterId), book.position);
        if (chaptersCursor.moveToFirst()) {
            notes = new ArrayList<>();

            do {
                // create a new item and add to list
                ReadingRecord item = new ReadingRecord();
                item.populateFromCursor(chaptersCursor, database, bookId, chapterId);

                totalPages += item.readingTime;

                notes.add(item);

            } while (chaptersCursor.moveToNext());
        }
        chaptersCursor.close();
    }

    /**
     * Works like loadPageRanges, but groups by chapter number in mode 3 and by song otherwise. It
     * prefixes keys with chapterId, so chapter "4" and song "9" give "4-9". When showNotes is
     * false it returns before touching the map.
     */
    public void loadNotePageRanges() {
        if (!showNotes)
            return;

        if (pageRangesByNumber != null)
            pageRangesByNumber.clear();
        else
            pageRangesByNumber = new HashMap<String, ReadingCounters>();

        String currentPageNo = "";
        String currentItem = "";
        ReadingCounters currentRange = null;

        Cursor cursor = AppUtils.bookmarkStore.queryNoteChapterCounts(
                database.textsType, database.language, bookId, chapterId, book.position);

        if (cursor != null && cursor.moveToFirst())
        {
            currentPageNo = cursor.getString(cursor.getColumnIndex(mode == 3 ? UserDataHelper.chapterNoColumn : UserDataHelper.songColumn));

            do {
                if (!currentItem.equals(""))
                    currentPageNo = cursor.getString(cursor.getColumnIndex(mode == 3 ? UserDataHelper.chapterNoColumn : UserDataHelper.songColumn));

                // new page no - enumerate all counters
                if (!currentPageNo.equals(currentItem))
                {
                    currentRange = new ReadingCounters();
                    pageRangesByNumber.put(chapterId + "-" + currentPageNo, currentRange);
                    currentItem = currentPageNo;
                }

                int noteType = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn));
                int noteCount = cursor.getInt(cursor.getColumnIndex(UserDataHelper.typeColumn) + 1);
                if (currentRange != null)
                    currentRange.setCount(noteType, noteCount);

            } while (cursor.moveToNext());
        }

        // Runs even when the cursor is null.
        cursor.close();
    }

    /**
     * Sets book.tag from the bookmark store, by chapter for position-4 books and by book
     * otherwise. The start page is looked up only when the book then has a tag. load does not call
     * this method.
     */
    public void updateChapterInfo() {
        if (AppUtils.bookmarkStore != null) {
            book.tag = book.position == 4 ?
                    AppUtils.bookmarkStore.findBookmarkLabel(book.id, chapterId, database.textsType, database.language):
                    AppUtils.bookmarkStore.getBookmarkLabel(book, database.textsType, database.language);
        }

        if (book.hasTag())
            lastPage = findStartPage();
    }

    /**
     * The order of steps matters. The database and book must be resolved first. bookDetails must
     * exist before loadChapters, which reads it through usesSearchIndex and isPaged. showNotes
     * must be set before loadNotePageRanges reads it.
     */
    public void load(Bundle bundle) {
        try {
            String language = bundle.getString(PrefKeys.language);
            String textsType = bundle.getString(PrefKeys.dbTypePref);
            database = AppUtils.libraryManager.getDatabase(textsType, language);
            bookId = bundle.getString(PrefKeys.bookId);
            chapterId = bundle.getString(PrefKeys.songId);
            title = bundle.getString(PrefKeys.scrollToTextNum, "");
            mode = bundle.getInt(PrefKeys.levels);
            book = database.getBook(bookId);

            loadLinks();

            if (book.position == 4) {
                BookRepository repository = new BookRepository(database);
                bookDetails = repository.getChapter(bookId, chapterId);
                bookDetails.applyEntry(book);
            }

            // The preference defaults to "yes", but a failed license feature check turns notes off
            // whatever the preference says.
            showNotes = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_notes_in_chapters_key), "yes").equals("yes");
            if (!AppUtils.licenseChecker.checkFeature(6745634, AppUtils.appContext, false))
                showNotes = false;

           // In notes mode with exactly one note, filter becomes that note's bookId and the
           // chapter rows and text counters are loaded too, so both lists end up filled.
           if (mode > 2) {
               loadNotes();
               loadNotePageRanges();
           }
            else {
                loadPageRanges();
                loadChapters();
            }

           if (mode > 2)
               if (notes != null && notes.size() == 1) {
                   filter = String.valueOf(this.notes.get(0).bookId);
                   loadPageRanges();
                   loadChapters();
               }

            // The default is "16". changeFontSize writes the same key.
            fontSize = Float.valueOf(AppUtils.prefs.getString("PrefListOfChaptersFontSize_LEV" + database.textsType + bookId + mode, "16"));

            // load other database resources
            if (openCursors()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // load from cursors first
                        loadImageSections();
                        // otherwise load all images of the chapter
                        if (!allImagesLoaded()) {
                            Cursor cursor = database.getImagesForBook(bookId, chapterId, book.position);
                            ImageItem.loadAll(new ArrayList<ImageItem>(), cursor, userId, AppUtils.appContext, database, true);
                        }
                        chaptersLoaded.postValue(true);
                    }
                }).start();
            }
            else
                chaptersLoaded.postValue(false);

            // The chapter's bookmark takes priority over book.chapter. The chosen one is given a
            // path under the cache directory, using texts type plus language, and saved.
            // linksLoaded is posted only when one of the two exists.
            if (bookDetails != null && bookDetails.bookmark != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bookDetails.bookmark.buildPath(AppUtils.getCachePath(), database.textsType + database.language);
                        bookDetails.bookmark.saveToDisk();
                        linksLoaded.postValue(true);
                    }
                }).start();
            }
            else if (book.chapter != null)
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        book.chapter.buildPath(AppUtils.getCachePath(), database.textsType + database.language);
                        book.chapter.saveToDisk();
                        linksLoaded.postValue(true);
                    }
                }).start();
        }
        catch (Exception e) {
            // Any exception leaves the fields partly set. If it happens before the image step,
            // chaptersLoaded is never posted.
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The sid parameter is added only for position-4 books, and the book code is lowercased
     * through StringUtils.toLowerCaseSafe.
     */
    public String getShareUrl() {
        String chapterSuffix = book.position == 4 ? "&sid=" + bookDetails.key : "";
        String normalizedDb = database.textsType;
        String lowerCaseBook = StringUtils.toLowerCaseSafe(book.bookCode);
        return "https://share.library.example/book?" + "bid=" + book.id + chapterSuffix + "&db=" + normalizedDb + "&lang=" + database.language + "&book=" + lowerCaseBook;
    }

    /**
     * Prefers the book's chapter file path, then the chapter bookmark's path, and returns null
     * when neither exists.
     */
    public String getLink()
    {
        if (book.chapter != null && book.chapter.filePath != null)
            return book.chapter.filePath;

        if (bookDetails != null && bookDetails.bookmark != null && bookDetails.bookmark.filePath != null)
            return bookDetails.bookmark.filePath;

        return null;
    }

    /**
     * Takes a 1-based position in sections and returns that section's id, not a page count. An
     * out-of-range position returns 0.
     */
    public int getSectionPages(int imageSetNo) {
        try {
            Section s = sections.get(imageSetNo - 1);
            return s.sectionId;
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return 0;
    }

    private void addSection(int sectionId) {
        Section section = new Section(sectionId);
        section.sectionId = sectionId;
        sections.add(section);
    }

    /**
     * Returns the stored position setting of the section with this id. An unknown id or an error
     * gives 2.
     */
    public int getSectionSize(int sectionId) {
        try
        {
            for (int i = 0; i<sections.size(); i++)  {
                Section section = sections.get(i);
                if (section.sectionId == sectionId) {
                    return section.settings.getPosition();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);

        }

        // default is in the center
        return 2;
    }

    /**
     * Holds one image set. allGroups holds a single "All images" group. topicGroups holds a pair
     * of entries per topic, first a header and then the topic's images. loaded is set from
     * ImageItem.loadAll's result.
     */
    public class Section {
        public ArrayList<ChapterGroup> allGroups;
        public ArrayList<ChapterGroup> topicGroups;
        public ChapterImagePrefs settings;
        public int sectionId;
        public boolean loaded = false;

        public Section(int sectionId) {
            this.sectionId = sectionId;
            settings = new ChapterImagePrefs(sectionId);
            allGroups = new ArrayList<>();
            topicGroups = new ArrayList<>();
        }
    }

    /**
     * Linear search by id. It returns null when no section matches or when sections is null.
     */
    public Section findSection(int sectionId) {
        try
        {
            for (int i = 0; i<sections.size(); i++) {
                Section section = sections.get(i);
                if (section.sectionId == sectionId)
                    return section;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e);
        }

        return null;
    }

    /**
     * Chooses the topic groups when the section's show-chapters flag is set, and all groups
     * otherwise. The groups are sorted again in place on every call. An unknown id returns null.
     */
    public ArrayList<ChapterGroup> getSectionImageGroups(int sectionId) {
        ArrayList<ChapterGroup> groups;

        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.sectionId == sectionId) {
                Section realSection = section;

                if (realSection.settings.getFlag("PREF_CHAPTERIMAGE_SHOWCHAPTERS"))
                    groups = realSection.topicGroups;
                else
                    groups = realSection.allGroups;

                return applyImageFlags(groups, realSection.settings);
            }
        }

        return null;
    }

    /**
     * Loads the set's images and marks the section loaded from the result. If any images exist, it
     * adds the "All images" group and then a header and a content group for each topic of the
     * chapter. An exception, including a missing section, is reported and leaves the section
     * partly filled.
     */
    private void loadImageGroups(int sectionId, Cursor cursor) {
        try
        {
            ArrayList<ImageItem> imageList = new ArrayList<>();

            Section section = findSection(sectionId);
            section.loaded = ImageItem.loadAll(imageList, cursor, userId, AppUtils.appContext, database, false);

            if (imageList.size() > 0) {

                Section realSection = findSection(sectionId);

                realSection.allGroups.add(new ChapterGroup(-1, "All images", imageList));

                // group images by topic
                Cursor chapterNumbers = database.getChapterNumbers(bookId, chapterId, mode, sectionId);
                if (chapterNumbers != null) {
                    if (chapterNumbers.moveToFirst()) {
                        do {
                            int topicId = chapterNumbers.getInt(chapterNumbers.getColumnIndex(GitaDatabase.cidColumn));
                            String topicName = chapterNumbers.getString(chapterNumbers.getColumnIndex(GitaDatabase.titleColumn));
                            Cursor imageCursor = database.getImagesCursor(bookId, chapterId, String.valueOf(topicId), mode, sectionId);
                            ArrayList<ImageItem> topicImages = new ArrayList<>();
                            ImageItem.loadAll(topicImages, imageCursor, userId, AppUtils.appContext, database, false);

                            ChapterGroup header = new ChapterGroup(topicId, topicName, null);
                            header.shuffled = true;
                            realSection.topicGroups.add(header);
                            // Because each topic adds two entries, the images of topic k sit at
                            // index 2k+1, and getImages reads topicGroups by that index.
                            realSection.topicGroups.add(new ChapterGroup(topicId, topicName, topicImages));

                        } while (chapterNumbers.moveToNext());
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Calls sortBy on each group with the section's random setting, then returns the same list
     * that was passed in.
     */
    private ArrayList<ChapterGroup> applyImageFlags(ArrayList<ChapterGroup> groups, ChapterImagePrefs settings) {
        boolean shuffle = settings.isRandomEnabled();

        for (int i = 0; i < groups.size(); i++) {
            ChapterGroup g = groups.get(i);
            g.sortBy(shuffle);
        }

        return groups;
    }

    /**
     * groupId -1 selects the "All images" group. Any other value is a list index into topicGroups,
     * not a topic id, so 1 gives the first topic's images.
     */
    public ArrayList<ImageItem> getImages(int groupId, int sectionId) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.sectionId == sectionId) {

                return (groupId == -1 ?
                        section.allGroups.get(0) :
                        section.topicGroups.get(groupId)).items;
            }
        }

        return null;
    }

    /**
     * Passes the image number as a string, along with the file stem and remote URL, to
     * database.findNumsId.
     */
    public long getImagePosition(ImageItem item) {
            return database.findNumsId(bookId, chapterId, String.valueOf(item.imageNum), item.fileStem, item.remoteUrl);
    }

    /**
     * Adds value, which may be negative, and writes the result with commit, so it is saved before
     * the method returns.
     */
    public void changeFontSize(int value) {
        fontSize += value;

        AppUtils.prefs.edit().putString("PrefListOfChaptersFontSize_LEV" + database.textsType + bookId + mode, String.valueOf(fontSize)).commit();
    }
}
