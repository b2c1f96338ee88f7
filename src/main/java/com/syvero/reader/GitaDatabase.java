/*
 * Gives read access and some index upkeep for one prebuilt SQLite book database, chosen by
 * language and texts type and stored in a shared directory. The constructor records the directory,
 * language and type. openDatabase then opens that file into the database field, which every query
 * method uses, so it must run first; only loadBooks opens it on demand. Most methods branch on a
 * book's levels value: at 4 both song and chapter narrow a query, at 3 only the chapter does, and
 * below that the book alone. Lookups mostly start from textnums rows, whose _id joins the texts
 * row and whose text_id joins image rows. Methods that return a Cursor leave closing it to the
 * caller.
 */
package com.syvero.reader;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.widget.Toast;

import com.syvero.reader.compare.ComparableBook;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.StringUtils;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.ImageItem;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;

/**
 * The lint suppression covers the String.format and toUpperCase calls below, which run in the
 * default locale.
 */
@SuppressLint("DefaultLocale")
public class GitaDatabase  extends SQLiteOpenHelper {


    /**
     * Language code that forms part of the database file name; it stays "eng" when the constructor
     * receives an empty directory and returns early.
     */
    public String language = "eng";

	/**
	 * Handle opened by openDatabase and used by every query method; it is null until openDatabase
	 * succeeds, and close or disconnect close it.
	 */
	private SQLiteDatabase database;
	/**
	 * Directory shared by all instances, so the last constructor given a non-empty path decides
	 * where every instance looks; once set it always ends with "/".
	 */
	public static String dbDirectory;
    /**
     * Version handed to SQLiteOpenHelper, and the value onUpgrade writes back into the open
     * database.
     */
    private static int dbVersionNumber = 1;

	/**
	 * Value read by checkDbVersion from the chapters row whose book_id is 1024; it is 0 until that
	 * call succeeds and -1 if the temporary handle was already closed.
	 */
	private int dbVersion = 0;

	/**
	 * Flag kept for callers through setBusy and isBusy; no query method in this class reads it.
	 */
	private boolean busy = false;

    /**
     * Database kind, such as "texts", that also forms part of the file name; isTextsType tests
     * only its first five characters.
     */
    public String textsType = "texts";
	/**
	 * Table and column names for the SQL built below. Several constants hold the same name:
	 * linkRowId, bookRowId, textRowId, numsRowId and primaryKeyColumn are all "_id", and
	 * songTextSizeColumn and bookTextSizeColumn are both "text_size". Each query uses the constant
	 * that matches its table.
	 */
	public static String subtitleColumn = "subtitle";
	public static String imagesColumn = "images";
	public static String hasSanskritColumn = "hasSanskrit";
	public static String linksTable = "links";
	public static String isSimpleColumn = "isSimple";
	public static String linkRowId = "_id";
	public static String colorBackgroundColumn = "colorBackgnd";
	public static String linkColumn = "link";
	public static String songTextSizeColumn = "text_size";
	public static String wordColumn = "word";
	public static String songPurportSizeColumn = "purport_size";
	public static String textColumn = "text";
	public static String chaptersTable = "chapters";
	public static String meaningsTable = "meanings";
	public static String bookRowId = "_id";
	public static String nameColumn = "name";
	public static String bookIdColumn = "book_id";
	public static String wordSearchColumn = "word";
	public static String songColumn = "song";
	public static String wordtColumn = "wordt";
	public static String numberColumn = "number";
	public static String imageLinkColumn = "link";
	public static String titleColumn = "title";
	public static String txtNameColumn = "txtname";
	public static String descColumn = "desc";
	public static String itemNoColumn = "item_no";
	public static String bookTextSizeColumn = "text_size";
	public static String eindColumn = "eind";
	public static String purportSizeTotalColumn = "purport_size";
	public static String textIndexRowId = "_id";
	public static String prevTextSizeColumn = "prev_size_t";
	public static String textsBookIdColumn = "book_id";
	public static String prevPurportSizeColumn = "prev_size_p";
	public static String textsSongColumn = "song";
	public static String textsTable = "texts";
	public static String textIndexChapterColumn = "ch_no";
	public static String textRowId = "_id";
	public static String textIndexTxtNoColumn = "txt_no";
	public static String sanskritColumn = "sanskrit";
	public static String translitColumn = "translit";
	public static String translitTextColumn = "translit";
	public static String transl2IndexColumn = "transl2";
	public static String translitSearchColumn = "translit_srch";
	public static String commentColumn = "comment";
	public static String transl1Column = "transl1";
	public static String lettersByTopicTable = "lettersbytopic";
	public static String translation2Column = "transl2";
	public static String letterRowId = "_id";
	public static String commentTextColumn = "comment";
	public static String recordIdColumn = "rec_id";
	public static String imageNumsTable = "image_nums";
	public static String codeColumn = "code";
	public static String bidColumn = "bid";
	public static String lettersSongColumn = "song";
	public static String sidColumn = "sid";
	public static String chapterColumn = "chapter";
	public static String cidColumn = "cid";
	public static String headColumn = "head";
	public static String tnumColumn = "tnum";
	public static String topicsTable = "topics";
	public static String textIdColumn = "text_id";
	public static String textRefsTable = "textrefs";
	public static String imageIdColumn = "image_id";
	public static String thisBookColumn = "thisBook";
	public static String booksTable = "books";
	public static String typeColumn = "type";
	public static String thisFullTextNoColumn = "thisFullTextNo";
	public static String primaryKeyColumn = "_id";
	public static String descriptionColumn = "desc";
	public static String refByBookColumn = "refbyBook";
	public static String authorColumn = "author";
	public static String kindColumn = "kind";
	public static String refByBookWebColumn = "refbyBookWeb";
	public static String bookTitleColumn = "title";
	public static String imagesTable = "images";
	public static String refBySongColumn = "refbySong";
	public static String bookTypeColumn = "type";
	public static String imageRefColumn = "image_id";
	public static String refByChapterColumn = "refbyChapter";
	public static String levelsColumn = "levels";
	public static String contentColumn = "content";
	public static String refByTextNoColumn = "refbyTextNo";
	public static String hasSanskritFlag = "hasSanskrit";
	public static String textNumsTable = "textnums";
	public static String refByTextColumn = "refbyText";
	public static String hasColorStructureColumn = "hasColorStructure";
	public static String numsRowId = "_id";
	public static String refByLevelsColumn = "refbyLevels";
	public static String isSongBookColumn = "isSongBook";
	public static String textNumsBookIdColumn = "book_id";
	public static String refByScrollColumn = "refbyScroll";
	public static String bookTextSizeKey = "text_size";
	public static String textNumsSongColumn = "song";
	public static String refByChapterNameColumn = "refbyChapterName";
	public static String purportSizeColumn = "purport_size";
	public static String textNumsChapterColumn = "ch_no";
	public static String webAbbrevColumn = "web_abbrev";
	public static String textNumsTxtNoColumn = "txt_no";
	public static String compareCodeColumn = "compare_code";
	public static String previewColumn = "preview";
	public static String issueColumn = "issue";
	public static String hasPurportColumn = "haspurport";
	public static String isSimpleAltColumn = "isSimple";
	public static String service1Column = "service1";
	public static String songsTable = "songs";
	public static String service2Column = "service2";
	public static String songsBookIdColumn = "book_id";
	public static String textSeqNoColumn = "text_seq_no";
	public static String songsSongColumn = "song";
	public static String textOffsetColumn = "text_offset";
	public static String sortColumn = "sort";
	public static String songsTextSizeColumn = "text_size";
	public static String songNameColumn = "songname";
	public static String textIdKey = "text_id";

	// column names as the chapter, note and library screens ask for them
	public static String TABLE_CHAPTERS = chaptersTable;
	public static String TABLE_NUMS = textNumsTable;
	public static String COL_CHAPTER_ROW_ID = primaryKeyColumn;
	public static String COL_BOOK_ID = bookIdColumn;
	public static String COL_SONG_ID = songColumn;
	public static String COL_CHAPTER_NUM = numberColumn;
	public static String COL_CHAPTER_TITLE = titleColumn;
	public static String COL_CHAPTER_INFO = descColumn;
	public static String COL_READ_TEXTS = prevTextSizeColumn;
	public static String COL_READ_PURPORTS = prevPurportSizeColumn;
	public static String COL_CACHED_TEXTS = songTextSizeColumn;
	public static String COL_CACHED_PURPORTS = songPurportSizeColumn;
	public static String COL_ROW_ID = numsRowId;
	public static String COL_TITLE = previewColumn;
	public static String COL_CHAPTER = textNumsChapterColumn;
	public static String COL_VERSE_NUM = textNumsTxtNoColumn;
	public static String COL_VERSE_SEQ = textSeqNoColumn;
	public static String COL_PAGE_OFFSET = textOffsetColumn;
	public static String COL_IMAGE_COUNT = imagesColumn;
	public static String COL_HAS_PURPORT = hasPurportColumn;
	/**
	 * service1 is where hasBgChanges looks for the values T and TP, and where getNumIds excludes
	 * '4' for one-level books.
	 */
	public static String COL_BG_CHANGES = service1Column;
	public static String COL_ALT_TEXT = service2Column;
	/**
	 * COL_ALT_TEXT and COL_TOPIC_COUNT both name the service2 column.
	 */
	public static String COL_TOPIC_COUNT = service2Column;
	public static String COL_ORIGINAL_TEXT = translitTextColumn;
	public static String COL_TEXT = translation2Column;
	public static String COL_PURPORT = commentTextColumn;
	public static String COL_LETTER_ID = letterRowId;
	public static String COL_LETTER_RECORD_ID = recordIdColumn;
	public static String COL_LETTER_CHAPTER = chapterColumn;
	public static String COL_LETTER_TEXT = headColumn;
	public static String COLUMN_ID = numsRowId;
	public static String COLUMN_TEXT = translation2Column;
	public static String COLUMN_BOOK = bookIdColumn;
	public static String COLUMN_VERSE = songColumn;
	public static String COLUMN_CHAPTER = numberColumn;
	public static String COLUMN_TITLE = titleColumn;
	// book code, and the sizes that tell whether a book or song has readable text
	public static String KEY_NOTE = bookTypeColumn;
	public static String KEY_INDEXONLY = bookTextSizeColumn;
	public static String KEY_HIDDEN = purportSizeColumn;
	public static String KEY_SONG_HINDI_LINES = songsTextSizeColumn;
	public static String KEY_SONG_BENGALI_LINES = songPurportSizeColumn;

	/**
	 * Cached answer of hasBgChanges: null means the column has not been checked yet, and after the
	 * first call it holds true or false for the rest of this object's life.
	 */
	private Boolean bgChanges = null;

	/**
	 * Registers the helper under a name built from language and then textsType. It also normalises
	 * and stores the directory and keeps both values for the file-name methods. An empty directory
	 * skips everything after the super call.
	 */
	public GitaDatabase(String dbDirFull, String language, String textsType) {
		super(AppUtils.appContext, String.format("gitabase_%1$s_%2$s.db", language, textsType), null, dbVersionNumber);
		// Returning here leaves the static directory, language and textsType at their previous or
		// default values.
		if (dbDirFull.length() == 0) {
			return;
		}
		
		// A trailing slash is added so that the path can be joined with the file name directly,
		// for example "/data/books" becomes "/data/books/".
		if (!dbDirFull.substring(dbDirFull.length() - 1, dbDirFull.length()).equals("/")) {
			dbDirFull += "/";
		}
		
		// Written to the static field, so this changes the directory seen by every other instance
		// as well.
		GitaDatabase.dbDirectory = dbDirFull;
		
		this.language = language;
		this.textsType = textsType;
	}

	/**
	 * Builds the file name from textsType and then language, for example ("texts", "eng") gives
	 * "gitabase_texts_eng.db". The type "my-library" instead uses the value returned by
	 * AppUtils.getEncryptedEmail() as the name.
	 */
	public static String buildDbFileName(String textsType, String language) {
		String add = "";
		if (textsType.equals("my-library")) {
			add = AppUtils.getEncryptedEmail();
		} else {
			add = String.format("gitabase_%1$s_%2$s.db", textsType, language);
		}

		return add;
	}

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @SuppressLint("Range")
    public String getChapterTitle(int bookId, int songNo, int chapterNo, int levels) {
        String title = "";
        if (levels >= 3) {
            String query = songColumn;
            // At exactly three levels chapters are not split by song, so no song condition is
            // added; otherwise the clause becomes, for example, " AND song='3'".
            if (levels == 3) {
                query = "";
            } else {
                query = " AND " + query + "='" + songNo + "'";
            }

            String param = numberColumn + "='" + chapterNo + "' AND " + bookIdColumn + "='" + bookId + "'";

            query = numberColumn + "='" + chapterNo + "' AND " + bookIdColumn + "='" + bookId + "'" + query;
            // The filter is written into the selection with quoted literals, for example
            // "number='2' AND book_id='5' AND song='3'", and only the first matching row is read.
            Cursor chapterCursor = database.query(GitaDatabase.chaptersTable, null, query, null, null, null, null);

            if (chapterCursor.moveToFirst()) {
                title = chapterCursor.getString(chapterCursor.getColumnIndex(titleColumn));
            }
        } else {
           // Books with two levels or fewer have no chapter rows, so the book title serves as the
           // chapter title.
           title = getBookField(Integer.toString(bookId), GitaDatabase.bookTitleColumn);
        }

        return title;
    }


	/**
	 * Creates the FTS3 table textindex, whose columns mirror the text number and text fields
	 * searched by searchTexts. It returns false when the table was created now, and true when
	 * creation failed but an existing textindex still answers a query. If that query also fails,
	 * the table is dropped and false is returned, so the caller can fill the index again.
	 */
	public boolean createTextIndex() {
		try {
			String Query = "CREATE VIRTUAL TABLE textindex USING fts3(" + GitaDatabase.textIndexRowId + " NUMBER , " + GitaDatabase.textsBookIdColumn + " TEXT  , "
					+ GitaDatabase.textsSongColumn + " TEXT  , " + GitaDatabase.textIndexChapterColumn + " TEXT  , " + GitaDatabase.textIndexTxtNoColumn + " TEXT  , " + GitaDatabase.translitColumn + " TEXT  , " +
                    GitaDatabase.transl2IndexColumn + " TEXT , " + GitaDatabase.commentColumn + " TEXT  "+ ");";
			database.execSQL(Query);
		} catch (Throwable e) {

			try {
				// Reading the comment column of row 1 is how an already existing textindex is
				// checked for usable content after CREATE failed.
				database.rawQuery("SELECT " + GitaDatabase.commentColumn + " FROM textindex WHERE " + GitaDatabase.textIndexRowId + "='1';", null);
				return true;
			} catch (Throwable e1) {
				// Dropping the table lets the next call to this method create it fresh; an
				// exception here is not caught and reaches the caller.
				database.execSQL("DROP TABLE textindex");
			}
		}

		return false;
	}

	@Override
	public synchronized void close() {
		if (database != null) {
		database.close();
		}
		super.close();
	}

	/**
	 * Opens a separate read-only handle to the file and reads a version number from it with
	 * countTexts. It stores that number in dbVersion and sends it with OneSignal as a tag such as
	 * "DB_texts_eng". It returns whether the file could be opened. The main database field is left
	 * untouched.
	 */
	public boolean checkDbVersion() {
		SQLiteDatabase tempDb = null;
		try {
			tempDb = SQLiteDatabase.openDatabase(dbDirectory + this.getDbFileName(),
					null, SQLiteDatabase.OPEN_READONLY);

			  // countTexts reads the number column of the chapters row with book_id 1024, so that
			  // row carries the version of this database file.
			  dbVersion = countTexts(tempDb);

              OneSignal.sendTag("DB_" + this.textsType + "_" + this.language, String.valueOf(dbVersion));
		} catch (SQLiteException e) {
			ErrorReporter.reportError(e);
		}

		// The temporary handle is closed outside the try, so it is also released when tagging or
		// counting fails after a successful open.
		if (tempDb != null) {
			tempDb.close();
		}

		// True means the file opened, even if reading or tagging failed afterwards; an
		// SQLiteException during the open leaves tempDb null and gives false.
		return tempDb != null;
	}

	/**
	 * Closes the handle without closing the helper; openDatabase reopens it later because it
	 * checks isOpen.
	 */
	public void disconnect() {
		database.close();
	}

	/**
	 * Adds lookup indexes on the textnums and textrefs columns used by the queries below, then on
	 * image_nums. The statements run in order inside one try, so the first one that fails (for
	 * example because an index already exists) skips all later ones and shows its message in a
	 * Toast. deleteIndexes drops the same index names.
	 */
	public void createIndexes() {
		try {
			database.execSQL("CREATE INDEX textnums_b ON textnums (book_id)");
			database.execSQL("CREATE INDEX textnums_s ON textnums (song)");
			database.execSQL("CREATE INDEX textnums_c ON textnums (ch_no)");
			database.execSQL("CREATE INDEX textnums_t ON textnums (txt_no)");

			database.execSQL("CREATE INDEX textnums_rowid ON textnums (_id)");
			database.execSQL("CREATE INDEX textnums_tid ON textnums (text_id)");

			database.execSQL("CREATE INDEX textrefs_book ON textrefs (" + thisBookColumn + ")");
			database.execSQL("CREATE INDEX textrefs_textNo ON textrefs (thisFullTextNo)");

			// Image indexes have their own catch, so an SQLException there, for example a database
			// without an image_nums table, is ignored and the method still counts as finished.
			try {
				database.execSQL("CREATE INDEX imagenums_b ON image_nums (bid)");
				database.execSQL("CREATE INDEX imagenums_s ON image_nums (sid)");
				database.execSQL("CREATE INDEX imagenums_c ON image_nums (cid)");
				database.execSQL("CREATE INDEX imagenums_t ON image_nums (text_id)");
				database.execSQL("CREATE INDEX imagenums_i ON image_nums (image_id)");
				database.execSQL("CREATE INDEX imagenums_k ON image_nums (kind)");
			} catch (SQLException ex) {
			}
		} catch (Throwable e) {
			// Any other failure is shown to the user as a long Toast with the exception message,
			// using the application context.
			Toast.makeText(AppUtils.appContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Joins the static directory with the file name from buildDbFileName; the same path is what
     * openDatabase and checkDbVersion open.
     */
    public String getDbPath() {
        String dbPath = dbDirectory + this.getDbFileName();
        return dbPath;
    }

    public String getDbFileName() {
        return buildDbFileName(this.textsType, this.language);
    }

	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {
		database.setVersion(dbVersionNumber);
	}

    public int getDbVersion() {
        return this.dbVersion;
    }

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public boolean isBusy() {
			return busy;
	}

	/**
	 * Opens the file at directory plus file name into the database field, with localized collators
	 * turned off. Failures are reported through ErrorReporter instead of thrown, which leaves
	 * database null or closed, and later queries then fail.
	 */
	public void openDatabase() {
		try {
			String dbPath = dbDirectory + this.getDbFileName();
			File data = new File(dbDirectory);
			int openlag = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
			// A directory without write permission forces read-only mode, so the open does not
			// fail when the file cannot be written.
			if (!data.canWrite()) {
				openlag = SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY;
			}

			// Below API level 23 the file is always opened read-only, whatever the directory
			// permissions.
			if (Build.VERSION.SDK_INT < 23) {
				openlag = SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY;
			}

			// An existing open handle is kept as it is, so calling this twice neither reopens nor
			// changes the flags; only a null or closed handle leads to a new open.
			if (database != null) {
				if (!database.isOpen()) {
					database = SQLiteDatabase.openDatabase(dbPath, null, openlag);
				}
			} else {
				database = SQLiteDatabase.openDatabase(dbPath, null, openlag);
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	@SuppressLint("Range")
	public boolean hasColorStructure(String bookId) {
        int container = 0;
        if (tableHasColumn(GitaDatabase.booksTable, GitaDatabase.hasColorStructureColumn)) {
            String query = primaryKeyColumn + "=?";
            Cursor bookCursor = database.query(booksTable, null, query, toArgs(bookId), null, null, null);
            if (bookCursor.moveToFirst()) {
                container = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.hasColorStructureColumn));
            }
            bookCursor.close();
        }

        return container != 0;
    }

	@SuppressLint("Range")
	public void loadBooks(ArrayList<ComparableBook> dbOperationsList) {
			try {
				// Unlike the other query methods, this one opens the database itself when it has
				// not been opened yet.
				if (database == null) {
					this.openDatabase();
				}

				// The "<>''" filter leaves out books whose compare_code is empty; rows where it is
				// NULL fail that comparison in SQLite and are also left out.
				Cursor cursor = database.query(booksTable, null, compareCodeColumn + "<>''", null, null, null, null);

				if (cursor.moveToFirst()) {
					do {
						ComparableBook cb = new ComparableBook();
						// bookCode is set to the language and not to a books column, so equality
						// checks between entries rest on whatever fields ComparableBook.equals
						// compares.
						cb.bookCode = this.language;
						cb.bookSource = this.textsType;
						cb.language = this.language;
						cb.dbType = this.textsType;
						cb.recordId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.primaryKeyColumn));
						String btype = cursor.getString(cursor.getColumnIndex(GitaDatabase.bookTypeColumn));
						cb.sourceTitle = cursor.getString(cursor.getColumnIndex(GitaDatabase.compareCodeColumn));
						cb.path = cursor.getString(cursor.getColumnIndex(GitaDatabase.bookTitleColumn));
						cb.subtitle = cursor.getString(cursor.getColumnIndex(GitaDatabase.authorColumn));
						cb.note = cursor.getString(cursor.getColumnIndex(GitaDatabase.issueColumn));
						cb.chapterLabel = cursor.getString(cursor.getColumnIndex(GitaDatabase.webAbbrevColumn));

						boolean include = false;
						// The whole list is scanned even after a match, so the cost grows with
						// list size times row count; a match anywhere only sets include.
						for (int i = 0; i < dbOperationsList.size(); i++) {
							ComparableBook item = dbOperationsList.get(i);
							if (item.equals(cb)) {
								include = true;
							}
						}

						if (!include) {
							dbOperationsList.add(cb);
						}

					} while (cursor.moveToNext());
				}

				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

	}

	/**
	 * Returns the texts row joined with its textnums row by shared _id, filtered on the textnums
	 * _id given as id; the cursor is not moved, and the caller closes it.
	 */
	public Cursor getTextsForNums(long id) {
		String query = "select  * from " + textsTable + " txts  LEFT JOIN " + GitaDatabase.textNumsTable + " nums on nums._id=txts._id WHERE nums._id = " + "'" + id + "'";
		return database.rawQuery(query, null);
	}

	/**
	 * Joins lettersbytopic with chapters and songs of book 13 by song and chapter number to get
	 * the song name and chapter title for the given rec_id; rows without a matching chapter or
	 * song keep NULL in those columns.
	 */
	public Cursor getLettersByTopic(String id) {

		String query = "select s.songname, ch.title from lettersbytopic lt LEFT JOIN chapters ch on " + "lt.song=ch.song " + " and lt.chapter=ch.number "
				+ "and ch.book_id='13' LEFT JOIN songs s on s.book_id='13' and s.song=lt.song  where rec_id=?";
		{
			return database.rawQuery(query, toArgs(id));
		}
	}

	@SuppressLint("Range")
	public String getLinkText(String word) {

		String value = GitaDatabase.linkColumn + "=?";
		Cursor linkCursor = database.query(linksTable, null, value, toArgs(word), null, null, null);
		String linktext = "";
		if (linkCursor.moveToFirst()) {
			linktext = linkCursor.getString(linkCursor.getColumnIndex(GitaDatabase.textColumn));
		}

		return linktext;
	}


    /**
     * Returns the textrefs rows whose thisBook and thisFullTextNo match the two arguments,
     * unmoved, or null if the query throws.
     */
    public Cursor getTextRefs(String textRef, String refText) {
        Cursor textRefsCursor;
        try {
            String query = thisBookColumn + "=? AND " + thisFullTextNoColumn + "=?";
            textRefsCursor = database.query(textRefsTable, null, query, toArgs(textRef, refText), null, null, null);


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return textRefsCursor;
    }

	/**
	 * Detects whether a table has a column by selecting just that column: SQLite rejects an
	 * unknown column or table while preparing the query, so the exception means false. The cursor
	 * from a successful query is not used.
	 */
	public boolean tableHasColumn(String tableName, String columnName) {
		String[] columns = new String[]{columnName};
		try {
			Cursor cursor = database.query(tableName, columns, null, null, null, null, null);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

    @SuppressLint("Range")
    public long findTextRowId(String textId) {
        Cursor cursor;
        long rowId = 0;
        try {
            String[] params = textId.replace("//", "").toUpperCase().split("/");
            // getBookByCode returns a cursor already on the first row, or null when no book has
            // that code, in which case the result stays 0.
            cursor = getBookByCode(params[1]);
            if (cursor != null) {
                int bookId = cursor.getInt(cursor.getColumnIndex(primaryKeyColumn));
                int levels = cursor.getInt(cursor.getColumnIndex(GitaDatabase.levelsColumn));
                String query = "SELECT * FROM " + textNumsTable + " WHERE " + textNumsBookIdColumn + "=" + bookId + " AND ";
                String textNo;
                String[] args;
                if (levels == 4) {
                    String songId = params[2];
                    // For the book code CC, the song names MADHYA, ANTYA and ADI are turned into
                    // song numbers 2, 3 and 1; any other value is passed on as given.
                    if (params[1].equals("CC")) {
                        if (params[2].equals("MADHYA")) {
                            songId = "2";
                        } else if (params[2].equals("ANTYA")) {
                            songId = "3";
                        } else if (params[2].equals("ADI")) {
                            songId = "1";
                        }
                    }
                    // buildTextClause ends with "txt_no=? " including a trailing space, and the
                    // fallback below relies on that space to find the clause it rewrites.
                    query += textNumsSongColumn + "=?" + " AND " + buildTextClause(params[3], params[4]);
                    textNo = params[4];
                    args = toArgs(songId, params[3], params[4]);
                } else if (levels == 3) {
                    query += buildTextClause(params[2], params[3]);
                    textNo = params[3];
                    args = toArgs(params[2], params[3]);
                } else {
                    // The one- and two-level clause has no trailing space, so the LIKE rewrite
                    // below does not match it and the same exact query simply runs again.
                    query += textNumsTxtNoColumn + "=?";
                    textNo = params[2];
                    args = toArgs(params[2]);
                }
                cursor = database.rawQuery(query, args);
                if (cursor.moveToFirst()) {
                    rowId = cursor.getLong(cursor.getColumnIndex(numsRowId));
                } else {
                    String exactQuery = query;
                    // When the exact text number is missing, a prefix match is tried: for textNo
                    // "13", the last argument becomes "13%", which also matches numbers like
                    // "13-14" or "130", and the first such row is taken.
                    query = query.replace(textNumsTxtNoColumn + "=? ", textNumsTxtNoColumn + " LIKE ? ");
                    if (!query.equals(exactQuery)) {
                        args[args.length - 1] = textNo + "%";
                    }
                    cursor = database.rawQuery(query, args);
                    if (cursor.moveToFirst()) {
                        rowId = cursor.getLong(cursor.getColumnIndex(numsRowId));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowId;
    }

	/**
	 * Returns the songs of a book ordered numerically by the sort column, falling back to the song
	 * column when sort cannot be used. Order is ascending except for English texts databases and
	 * books 12 and 23, where it is descending.
	 */
	public Cursor getSongsForBook(String bookId) {
		String pseudoLanguage;
		// The condition reads as: descending only when this is a texts type and the language is
		// "eng" and bookId is "12" or "23"; every other combination sorts ascending.
		if (!isTextsType() || !(language.equals("eng") && (bookId.equals("12") || bookId.equals("23")))) {
			pseudoLanguage = "ASC";
		} else {
			pseudoLanguage = "DESC";
		}

		String query;
		Cursor songs;
		try {
			// CAST to INTEGER makes "10" sort after "9" rather than before "2".
			query = "select * from " + songsTable + " WHERE " + songsBookIdColumn + "=?" + " ORDER BY CAST(" + GitaDatabase.sortColumn + " AS INTEGER) " + pseudoLanguage + ";";
			songs = database.rawQuery(query, toArgs(bookId));
		} catch (Exception ex) {
			// rawQuery prepares the statement at once, so a missing sort column throws here and
			// the query is rebuilt on the song column; an error in this second query is not
			// caught.
			query = "select * from " + songsTable + " WHERE " + songsBookIdColumn + "=?" + " ORDER BY CAST(" + GitaDatabase.songsSongColumn + " AS INTEGER) " + pseudoLanguage + ";";
			songs = database.rawQuery(query, toArgs(bookId));
		}

		return songs;
	}

	/**
	 * Same technique as tableHasColumn: a query on an unknown table throws while preparing, which
	 * is taken to mean the table does not exist.
	 */
	public boolean tableExists(String tableName) {
		Cursor imgCursor;
		try {
			imgCursor = database.query(tableName, null, null, null, null, null, null);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns image_nums rows for one text_id, each joined with its images row through image_id;
	 * null if the query throws, for example when either table is missing.
	 */
	public Cursor getImagesForText(String textId) {
		Cursor imageCursor;
		try {
			String imgQuery = "select * from " + imageNumsTable + " nums LEFT JOIN " + imagesTable + " imgs on nums." + GitaDatabase.imageIdColumn + "=imgs." + GitaDatabase.imageRefColumn
					+ " WHERE nums." + GitaDatabase.textIdColumn + " = ?";

			imageCursor = database.rawQuery(imgQuery, toArgs(textId));
		} catch (Exception ex) {
			return null;
		}
		return imageCursor;
	}

	@SuppressLint("Range")
	public String buildTextUrl(long textId) {
		String url = "";
		Cursor cursor = null;
		try {
			String query = "select * from " + textNumsTable + " nums  LEFT JOIN " + booksTable + " bs on bs._id=nums.book_id" + " where nums._id=?";
			String[] values = new String[]{Long.toString(textId)};
			cursor = database.rawQuery(query, values);

			if (cursor.moveToFirst()) {

				int levels = cursor.getInt(cursor.getColumnIndex(GitaDatabase.levelsColumn));
				int bookId = cursor.getInt(cursor.getColumnIndex(GitaDatabase.textNumsBookIdColumn));

				String langTextsType = this.language;

				if (!isTextsType()) {
					langTextsType = "the/" + this.textsType + "/" + this.language;
				}
				url = "http://books.example/" + langTextsType + "/" +
						cursor.getString(cursor.getColumnIndex(GitaDatabase.bookTypeColumn)).trim() + "/";

				if (levels == 4) {
					url += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsSongColumn)) + "/";
				}

				// Levels 3 and 4 both add the chapter segment, while only level 4 adds the song
				// before it.
				if (levels >2) {
					url += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsChapterColumn)) + "/";
				}

				url += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));

			}

			cursor.close();
		} catch (Exception ex) {
			ErrorReporter.reportError(ex);
		}
		return url;
	}

	@SuppressLint("Range")
	public String getLinkWord(String word) {
		String value = linkColumn + "=?";
		Cursor linkCursor = database.query(linksTable, null, value, toArgs(word), null, null, null);
		String linktext = "";
		if (linkCursor.moveToFirst()) {
			linktext = linkCursor.getString(linkCursor.getColumnIndex(wordColumn));
		}
		return linktext;
	}

	/**
	 * True only when textsType begins with "texts"; a value shorter than five characters makes
	 * substring throw, which is caught and gives false.
	 */
	public boolean isTextsType() {
		boolean isTextsTp = false;
		try {
			isTextsTp = textsType.substring(0, 5).equals("texts");
		} catch (Exception ex) {
		}
		return isTextsTp;
	}

	/**
	 * Returns the chapters row for a chapter number of a book, adding a song condition only for
	 * books deeper than three levels; the cursor is not moved.
	 */
	public Cursor getChapterCursor(int bookId, int songId, int textNumber, int levels) {
		String chapterQuery = numberColumn + "='" + textNumber + "' AND " + bookIdColumn + "='" + bookId + "'";
		if (levels > 3) {
			chapterQuery = numberColumn + "='" + textNumber + "' AND " + bookIdColumn + "='" + bookId + "' AND " + songColumn + "='" + songId + "'";
		}
		return database.query(chaptersTable, null, chapterQuery, null, null, null, null);
	}

	/**
	 * Counts the textrefs rows for a book code and text entry with the same filter as getTextRefs;
	 * 0 is returned for no rows or any error.
	 */
	public int countTextRefs(String bookCode, String entry) {
		Cursor textRefsCursor;
		int result = 0;
		try {
			String query = thisBookColumn + "=? AND " + thisFullTextNoColumn + "=?";
			textRefsCursor = database.query(textRefsTable, null, query, toArgs(bookCode, entry), null, null, null);
			if (textRefsCursor.moveToFirst()) {
				result = textRefsCursor.getCount();
			}
			textRefsCursor.close();
		} catch (Exception e) {
			return 0;
		}

		return result;
	}

	@SuppressLint("Range")
	public String getLinkWordById(long id) {
		String value = GitaDatabase.linkRowId + "='" + id + "'";
		Cursor linkCursor = database.query(linksTable, null, value, null, null, null, null);
		String linktext = "";
		if (linkCursor.moveToFirst()) {
			linktext = linkCursor.getString(linkCursor.getColumnIndex(GitaDatabase.wordColumn));
		}
		return linktext;
	}

	/**
	 * Returns books rows, restricted to one levels value unless levels is 0. When the table has a
	 * sort column, the order is appended to the selection string itself. That is why an empty
	 * filter becomes "1 ORDER BY sort": the WHERE needs a condition before ORDER BY.
	 */
	public Cursor getBooks(int levels) {
		String query = null;

		if (levels != 0) {
			query = levelsColumn + "=" + "'" + levels + "'";
		}

		if (tableHasColumn(GitaDatabase.booksTable, "sort")) {
			if (query == null) {
				query = "1";
			}

			query += " ORDER BY sort";
			return database.query(booksTable, null, query, null, null, null, null);
		} else {
			return database.query(booksTable, null, query, null, null, null, null);
		}
	}


	/**
	 * Every row of the meanings table, in storage order, unmoved.
	 */
	public Cursor getMeanings() {
		return database.query(meaningsTable, null, null, null, null, null, null);
	}


	/**
	 * Returns the songs row for a book and song number, using quoted literals in the selection;
	 * the cursor is not moved.
	 */
	public Cursor getSongsCursor(int bookId, int songId) {
		String songsQuery = songsBookIdColumn + "=" + "'" + bookId + "' AND " + GitaDatabase.songsSongColumn + "=" + "'" + songId + "'";
		return database.query(songsTable, null, songsQuery, null, null, null, null);
	}


	/**
	 * Returns the textnums row with the given _id, unmoved.
	 */
	public Cursor getNumsById(long id) {
		String query = "_id='" + String.valueOf(id) + "'";
		return database.query(GitaDatabase.textNumsTable, null, query, null, null, null, null);
	}


	/**
	 * Returns the texts rows joined with textnums, ordered by textnums _id. Two levels return the
	 * whole book. A four-level book with a chapterId binds songNo to ch_no and chapterId to song.
	 * Every other case binds songNo to ch_no within the book.
	 */
	public Cursor getTexts(String bookId, String chapterId, String songNo, int levels) {
		String byChaper = "select  * from " + textsTable + " txts  LEFT JOIN " + textNumsTable + " nums on nums._id=txts._id"
				+ " WHERE nums." + textNumsChapterColumn + "=?" + " and nums." + textNumsBookIdColumn + "=?" + " ORDER BY nums." + numsRowId;
		String[] args = toArgs(songNo, bookId);
		String flatList = byChaper;
		if (levels == 2 ) {
			flatList = "select  * from " + textsTable + " txts  LEFT JOIN " + textNumsTable + " nums on nums._id=txts._id"
					+ " WHERE nums." + textNumsBookIdColumn + "=?" + " ORDER BY nums." + numsRowId;
			args = toArgs(bookId);
		}

		String query =  flatList;

		// The single & evaluates both sides, which gives the same result as && here because
		// comparing chapterId with null cannot throw.
		if (levels == 4 & (chapterId !=null)) {
			query = "select * from " + textsTable + " txts  LEFT JOIN " + textNumsTable + " nums on nums._id=txts._id"
					+ " WHERE nums." + textNumsChapterColumn + "=?" + " and nums." + textNumsSongColumn + "=?" + " and nums." + textNumsBookIdColumn + "=?" + " ORDER BY nums." + numsRowId;
			args = toArgs(songNo, chapterId, bookId);

		}

		return database.rawQuery(query, args);
	}


	@SuppressLint("Range")
	public BookEntry getBook(String myBookCode) {
		String query = GitaDatabase.primaryKeyColumn + "=?";
		try {
			Cursor bookCursor = database.query(booksTable, null, query, toArgs(myBookCode), null, null, null);

			if (bookCursor.moveToFirst()) {
				BookEntry result = new BookEntry(this.textsType, this.language);
				result.id =  bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.primaryKeyColumn));

				// locked is true only for the exact value 1; any other number, including 2, leaves
				// it false.
				int container = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.hasSanskritFlag));

				result.locked = container == 1;

				result.title = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTitleColumn));
				result.tag = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTypeColumn));
				result.bookCode = result.tag;
				result.language = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.compareCodeColumn));
				result.position = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.levelsColumn));
				result.author = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.authorColumn));

				String code = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.webAbbrevColumn));
				result.coverUrl = code;

				result.visible = false;
				result.downloaded = false;
			/*set size*/
			int textSize = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.bookTextSizeKey));
			int purportSize = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.purportSizeColumn));
			result.totalCount = textSize + purportSize;
				// These columns are optional, so a missing one throws while reading, which stops
				// the rest of this block. The fields filled before it keep their values, and the
				// others keep the defaults set above.
				try {
					container = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.isSongBookColumn));
					result.downloaded = container > 0;
					container = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.hasColorStructureColumn));
					result.favorite = container > 0;
					container = bookCursor.getInt(bookCursor.getColumnIndex(isSimpleAltColumn));
					result.visible =  container > 0;
					result.subtitle = bookCursor.getString(bookCursor.getColumnIndex(descColumn));

				} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The book id is passed as the bid filter with kind 10 and the book's levels. At four
			// levels the empty chapterId becomes the sid filter, which then restricts the result
			// to rows with an empty sid.
			Cursor imgCursor = getImageCursor(myBookCode, "", result.position, 10, true);
			if (imgCursor != null && imgCursor.moveToFirst()) {

				result.chapter = new ImageItem(imgCursor, true);

			}
				return  result;
			}

			bookCursor.close();
		} catch (Exception ex) {
			 ex.printStackTrace();
		}
		return null;
	}

	@SuppressLint("Range")
	public String getTextField(String iId, String column) {
		String query = "select * from " + textNumsTable + " WHERE " + textIdKey + "=?";
		Cursor cursor = database.rawQuery(query, toArgs(iId));
		if (cursor.moveToFirst()) {
			long rowId = cursor.getLong(cursor.getColumnIndex(numsRowId));
			String result = null;
			Cursor rowCursor = this.getTextsForNums(rowId);
			if (rowCursor.moveToFirst()) {
				result = rowCursor.getString(rowCursor.getColumnIndex(column));
				rowCursor.close();
				cursor.close();
				return result;
			}
		}
		cursor.close();
		return "";
	}

	/**
	 * Only texts databases have these books; the code is compared after upper-casing, so "lbg"
	 * also matches.
	 */
	public boolean isSpecialBook(String myBookCode) {
		if (!this.isTextsType()) {
			return false;
		}
		myBookCode = myBookCode.toUpperCase();
		boolean result = myBookCode.equals("LBG") || myBookCode.equals("LSB") || myBookCode.equals("LCC") || myBookCode.equals("LISO");
		return result;
	}

	@SuppressLint("Range")
    public String getTitleWithSong(String bookId, String songId) {
        String songTitle;
        songTitle = "";
        try {
            Cursor bookCursor = getBookCursor(Integer.valueOf(bookId));
            int levels = bookCursor.getInt(bookCursor.getColumnIndex(levelsColumn));
            if (levels < 4) {
                songTitle = bookCursor.getString(bookCursor.getColumnIndex(bookTitleColumn));
                bookCursor.close();
            } else {
                Cursor songCursor = getSongsCursor(Integer.valueOf(bookId), Integer.valueOf(songId));
                if (songCursor.moveToFirst()) {
                    songTitle = bookCursor.getString(bookCursor.getColumnIndex(bookTitleColumn)) + ". " +
                            songCursor.getString(songCursor.getColumnIndex(GitaDatabase.songNameColumn));
                }
                songCursor.close();
                bookCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songTitle;
    }

    /**
     * Returns the textnums row with the given _id; the parentheses around the condition do not
     * change the result.
     */
    public Cursor getNumsRowById(long rowId) {
        String query = "(" + numsRowId + "='" + rowId + "')";
        return database.query(textNumsTable, null, query, null, null, null, null);
    }

	@SuppressLint("Range")
	public int getBookIdByCode(String bookType) {

		if (bookType.equals("BG-72")) {
			bookType = "BG";
		}

		Cursor bookCursor = database.query(booksTable, null, bookTypeColumn + "=?",
				toArgs(bookType), null, null, null);
		int bookId = -1;
		if (bookCursor.moveToFirst()) {
			bookId = bookCursor.getInt(bookCursor.getColumnIndex(GitaDatabase.primaryKeyColumn));
		}
		bookCursor.close();
		return bookId;
	}


	/**
	 * Tells whether the book and song have any image_nums row with kind below 10. It returns false
	 * when the table is missing or a query throws.
	 */
	public boolean hasImages(String bookId, String songId) {
		boolean result = false;
		try {
			if (!tableExists(imageNumsTable)) {
				return false;
			}

			// This branch has no body, so the condition does not affect the result.
			if (isTextsType() && language.equals("eng") && (bookId.equals("12") || bookId.equals("23"))) {

			}

			String select = "select * from " + imageNumsTable + " WHERE " + kindColumn + "<10 AND " + bidColumn + "=?" + " AND " + sidColumn + "=?;";
			Cursor rowsCursor = database.rawQuery(select, toArgs(bookId, songId));

			result = rowsCursor.moveToFirst();
			rowsCursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@SuppressLint("Range")
	public long getNumsIdByTxtNo(String txtNo) {
		String query = "(" + textNumsTxtNoColumn + "=?)";
		Cursor textsCursor = database.query(GitaDatabase.textNumsTable, null, query, toArgs(txtNo), null, null, null);
		long rowId = 0;
		if (textsCursor.moveToFirst()) {
			rowId = textsCursor.getLong(textsCursor.getColumnIndex(numsRowId));
		}
		textsCursor.close();
		return rowId;
	}

	@SuppressLint("Range")
	public String getBookField(String bookId, String column) {
		String query = primaryKeyColumn + "=?";
		String field = "";
		try {
			Cursor bookCursor = database.query(booksTable, null, query, toArgs(bookId), null, null, null);
			if (bookCursor.moveToFirst()) {
				field = bookCursor.getString(bookCursor.getColumnIndex(column));
			}
			bookCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return field;
	}

	@SuppressLint("Range")
	public String getLinkTextById(long id) {
		String query = linkRowId + "='" + id + "'";
		Cursor linkCursor = database.query(linksTable, null, query, null, null, null, null);
		String result = "";
		if (linkCursor.moveToFirst()) {
			result = linkCursor.getString(linkCursor.getColumnIndex(textColumn));
		}

		return result;
	}

	@SuppressLint("Range")
	private int countTexts(SQLiteDatabase db) {
		if (!db.isOpen()) {
			return -1;
		}

		int result = 0;
		String param = bookIdColumn + "=" + "'1024'";
		Cursor cursor = db.query(chaptersTable, null, param, null, null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex(numberColumn));
		}
		cursor.close();
		return result;
	}

	@SuppressLint("Range")
	public String buildReference(long textId) {
		String refName = "";
		String query = "select * from " + textNumsTable + " nums  LEFT JOIN " + booksTable + " bs on bs._id=nums.book_id" + " where nums._id=?";
		String[] values = new String[]{Long.toString(textId)};
		Cursor cursor = database.rawQuery(query, values);

		if (cursor.moveToFirst()) {
			int levels = cursor.getInt(cursor.getColumnIndex(GitaDatabase.levelsColumn));
			String bookCode = cursor.getString(cursor.getColumnIndex(GitaDatabase.bookTypeColumn));
			// getColumnIndex returns -1 for a column absent from the result, so older files
			// without web_abbrev fall back to the type code.
			if (cursor.getColumnIndex(GitaDatabase.webAbbrevColumn) != -1) {
				bookCode = cursor.getString(cursor.getColumnIndex(GitaDatabase.webAbbrevColumn));
			}
			refName = bookCode + " ";

			if (levels == 4) {
				refName += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsSongColumn)) + ".";
			}

			if (levels >2) {
				refName += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsChapterColumn)) + ".";
			}

			refName += cursor.getString(cursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
		}

		cursor.close();
		return refName;
	}

	@SuppressLint("Range")
	public String getSongBgColor(String bookId, String song) {
		String query = songsBookIdColumn + "=?" + " AND " +
				GitaDatabase.songsSongColumn + "=?";
		Cursor cursor = database.query(songsTable, null, query, toArgs(bookId, song), null, null, null);
		String result = "";
		if (cursor.moveToFirst()) {
			result = cursor.getString(cursor.getColumnIndex(GitaDatabase.colorBackgroundColumn));
		}
		cursor.close();
		return result;
	}

	@SuppressLint("Range")
	public String getBookCode(int bookId) {
		String result = "";
		String query = primaryKeyColumn  + "=" + "'" + bookId + "'";
		Cursor bookCursor = database.query(booksTable, null, query, null, null, null, null);
		if (bookCursor.moveToFirst()) {
            result = bookCursor.getColumnIndex(GitaDatabase.webAbbrevColumn) != -1 ?
                    bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.webAbbrevColumn)) :
                    bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTypeColumn));

			bookCursor.close();
			return result;
		}

		return result;
	}

	/**
	 * Drops textindex and then the indexes made by createIndexes, in one chain: the first
	 * statement that fails, for example a missing textindex, skips the rest and its message
	 * appears in a Toast. Image indexes sit in their own try, so their SQLExceptions are ignored
	 * and the success Toast still appears.
	 */
	public void deleteIndexes() {
		try {
			database.execSQL("DROP TABLE textindex");
			database.execSQL("drop INDEX textnums_b");
			database.execSQL("drop INDEX textnums_s");
			database.execSQL("drop INDEX textnums_c");
			database.execSQL("drop INDEX textnums_t");
			database.execSQL("drop INDEX textnums_rowid");
			database.execSQL("drop INDEX textnums_tid");

			database.execSQL("drop INDEX textrefs_book");
			database.execSQL("drop INDEX textrefs_textNo");

			try {
				database.execSQL("drop INDEX imagenums_b");
				database.execSQL("drop INDEX imagenums_s");
				database.execSQL("drop INDEX imagenums_c");
				database.execSQL("drop INDEX imagenums_t");
				database.execSQL("drop INDEX imagenums_i");
				database.execSQL("drop INDEX imagenums_k");
			} catch (SQLException ex) {

			}

			Toast.makeText(AppUtils.appContext, "Database Index deleted!", Toast.LENGTH_LONG).show();
		} catch (Throwable e) {
			Toast.makeText(AppUtils.appContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both arguments are ignored; the method always returns placeholders for chapter and then text
	 * number, and the values are bound by the caller in that order. The trailing space is relied
	 * on by findTextRowId.
	 */
	private String buildTextClause(String chapterText, String textNo) {
		return textNumsChapterColumn + "=?" + " AND " + textNumsTxtNoColumn + "=? ";
	}

	/**
	 * Turns each value into its String.valueOf text for binding as a query argument, so ints and
	 * longs come out as decimal digits and a null becomes "null".
	 */
	private static String[] toArgs(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	@SuppressLint("Range")
	public String getTextValue(int bookId, int songNumber, int chapterNumber, String textNo, int levels) {
		String value;
		Cursor textCursor = getTextCursor(String.valueOf(bookId),
				String.valueOf(songNumber), String.valueOf(chapterNumber),textNo,"",levels);
		if (textCursor != null && textCursor.moveToFirst()) {
			int colIndex = textCursor.getColumnIndex(GitaDatabase.translation2Column);
			value = textCursor.getString(colIndex);
		} else {
			value = "";
		}
		if (textCursor != null) {
			textCursor.close();
		}
		return value;
	}

	@SuppressLint("Range")
	public String getBookFieldByCode(String code, String column) {
		String query = bookTypeColumn + "=?";
		String field = "";
		try {
			Cursor bookCursor = database.query(booksTable, null, query, toArgs(code.toUpperCase()), null, null, null);
			if (bookCursor.moveToFirst()) {
				field = bookCursor.getString(bookCursor.getColumnIndex(column));
			}
			bookCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return field;
	}

	@SuppressLint("Range")
	public int getBookLevels(String bookId) {
		String param = primaryKeyColumn +"=?";
		Cursor cursor = database.query(booksTable, null, param, toArgs(bookId), null, null, null);
		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex(levelsColumn));
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns image_nums rows of a book joined with their images rows and with textnums by
	 * text_id; four-level books are also filtered by song. Null comes back if the query throws.
	 */
	public Cursor getImagesForBook(String bookId, String songId, int levels) {
		Cursor imageCursor;
		try {
			String select = "select * from " + imageNumsTable + " nums LEFT JOIN " + GitaDatabase.imagesTable + " imgs on nums." + imageIdColumn + "=imgs." + GitaDatabase.imageRefColumn
					+ " LEFT JOIN textnums txt on txt.text_id=nums.text_id WHERE nums." + bidColumn + "=?";
			String[] args = toArgs(bookId);

			if (levels == 4) {
				select = "select * from " + imageNumsTable + " nums LEFT JOIN " + GitaDatabase.imagesTable + " imgs on nums." + imageIdColumn + "=imgs." + GitaDatabase.imageRefColumn
						+ "  LEFT JOIN textnums txt on txt.text_id=nums.text_id WHERE nums." + bidColumn + "=?" + " AND nums." + sidColumn + "=?";
				args = toArgs(bookId, songId);
			}

			imageCursor = database.rawQuery(select, args);
		} catch (Exception ex) {
			return null;
		}

		return imageCursor;
	}

	@SuppressLint("Range")
	public Cursor getBookCursor(int myBookId) {
		String query = primaryKeyColumn + "=" + "'" + myBookId + "'";
		try {
			Cursor bookCursor = database.query(booksTable, null, query, null, null, null, null);
			if (bookCursor.moveToFirst()) {
				return bookCursor;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("Range")
	public long getNumsIdForSong(int bookId, int songId) {
		String query = "select * from "+textNumsTable  +" WHERE " + textNumsSongColumn +"="  +"'" +songId +"'"  + " and " + textNumsBookIdColumn +"="  +"'" +bookId +"'";
		Cursor cursor = database.rawQuery(query, null);
		long nums_id = 0;
		if (cursor.moveToFirst()) {
			nums_id = cursor.getLong(cursor.getColumnIndex(numsRowId));
		} else {
			query = "select * from "+textNumsTable  +" WHERE " + textNumsBookIdColumn +"="  +"'" +bookId +"'";
			cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				nums_id = cursor.getLong(cursor.getColumnIndex(numsRowId));
			}
		}
		cursor.close();
		return nums_id;
	}

	@SuppressLint("Range")
	public int getBookLevelById(long textId) {
		String query = "select * from " + textNumsTable + " nums  LEFT JOIN " + booksTable + " bs on bs._id=nums.book_id" + " where nums._id=?";
		String[] values = new String[]{Long.toString(textId)};
		Cursor cursor = database.rawQuery(query, values);

		int levels = 0;
		if (cursor.moveToFirst()) {
			levels = cursor.getInt(cursor.getColumnIndex(GitaDatabase.levelsColumn));
		}
		cursor.close();
		return levels;
	}



	/**
	 * Returns the texts row with the given _id, unmoved; the same id joins the textnums row.
	 */
	public Cursor getTextsById(long id) {
		String query = "(" + textRowId + "='" + id + "')";
		return database.query(GitaDatabase.textsTable, null, query, null, null, null, null);
	}

	@SuppressLint("Range")
	public boolean isBookFlagSet(int bookId, String columnName) {
		boolean temp = true;
		int flag = 1;
		if (tableHasColumn(GitaDatabase.booksTable, columnName)) {
			Cursor cursor = database.query(booksTable, null, primaryKeyColumn +"='" + bookId +"'", null, null, null, null);
			if (cursor.moveToFirst()) {
				flag = cursor.getInt(cursor.getColumnIndex(columnName));
			}
			cursor.close();
		}
		temp = flag == 1;
		return temp;
	}


	/**
	 * Runs a full-text MATCH on textindex for searchText in matchColumn. It narrows results by
	 * book and, depending on levels, by song and chapter, and always by text number unless that is
	 * empty. Each result row carries the ids, a snippet, offsets() and the three text columns.
	 * bookId and textNo must not be null, because equals is called on them. Null comes back when
	 * the query fails.
	 */
	public Cursor searchTexts(String searchText, String matchColumn, String bookId, String songId, String chapterId, String textNo, int levels) {

		ArrayList<String> args = new ArrayList<String>();
		String query = bookId.equals("") ?
				"" :" AND book_id=?";
		if (!bookId.equals("")) {
			args.add(bookId);
		}

		// Russian search text is lower-cased before matching; other languages are matched as
		// given.
		if (language.equals("rus")) {
			searchText = searchText.toLowerCase();
		}

		if (levels == 4) {
			if (chapterId != null) {
				// At four levels, a null chapterId adds no song or chapter filter. An empty one
				// adds a song filter when songId is given, and any other value adds both song and
				// chapter.
				if (chapterId.equals("")) {
					if (songId != null && !songId.equals("")) {

						query += " AND song=?";
						args.add(songId);
					}
				} else {
					query += " AND song=?" + " AND ch_no=?";
					args.add(String.valueOf(songId));
					args.add(chapterId);
				}
			}
		} else if (levels == 3) {
			if (chapterId != null && !chapterId.equals("")) {
				query += " AND ch_no=?";
				args.add(chapterId);
			}
		}

		if (!textNo.equals("")) {
			query += " AND txt_no=?";
			args.add(textNo);
		}
		// The search text goes in at index 0 because the MATCH placeholder comes before every
		// filter placeholder in the query.
		args.add(0, searchText);
		Cursor textCursor;
		try {
			String imgQuery = "SELECT " + textIndexRowId + ", " + textsBookIdColumn +", " +
					GitaDatabase.textsSongColumn + "," + GitaDatabase.textIndexChapterColumn + "," + GitaDatabase.textIndexTxtNoColumn +
					", snippet(textindex, \"<b><font color='" + AppUtils.accentColor + "'>\"" +
					", \"</font></b>\"" +
					", \"<b>...</b>\"" + ", -1" +
					", 48),  offsets(textindex), " +     /* -1: the snippet may come from any column */
					translitColumn + ", " + transl2IndexColumn + ", " + commentColumn + " FROM textindex WHERE " +
					matchColumn + " MATCH ?" + query;

			textCursor = database.rawQuery(imgQuery, args.toArray(new String[0]));
		} catch (Exception ex) {
			String var = "Error: " + ex.getMessage();
			ex.printStackTrace();
			return null;
		}
		return textCursor;
	}


	/**
	 * Returns the chapters of a book, adding a song filter for books deeper than three levels; the
	 * cursor is not moved or sorted.
	 */
	public Cursor getChaptersByBook(String bookId, String songId, int levels) {
		String query = bookIdColumn + "=?";
		if (levels > 3) {
			query += " AND " + songColumn + "=?";
            return database.query(chaptersTable, null, query, toArgs(bookId, songId), null, null, null);
		} else {
            return database.query(chaptersTable, null, query, toArgs(bookId), null, null, null);
		}

	}


    @SuppressLint("Range")
    public String getDescription(int bookId, int songBk, int textNumber, int levels) {
		String query = numberColumn + "='" + textNumber + "' AND " + bookIdColumn + "='" + bookId + "'";
		if (levels > 3) {
			query = numberColumn + "='" + textNumber + "' AND " + bookIdColumn + "='" + bookId + "' AND " + songColumn + "='" + songBk + "'";
		}

		Cursor chapterCursor = database.query(chaptersTable, null, query, null, null, null, null);
		String result = "";
		if (chapterCursor.moveToFirst()) {
			result = chapterCursor.getString(chapterCursor.getColumnIndex(descColumn));
		}
        return result;
	}

	/**
	 * Selects from the table named eind, or from meanings when mode is WordsList.MODE_MEANINGS. A
	 * non-null filter is trimmed and used as a prefix match on the name column, so " ab " becomes
	 * "ab%". A null filter returns every row, and the cursor comes back already on its first row.
	 */
	public Cursor getTableCursor(String filter, int mode) {
		String query = "SELECT * FROM " + eindColumn;
		if (mode == WordsList.MODE_MEANINGS) {
			query = "SELECT * FROM " + meaningsTable;
		}

		if (filter != null) {
			filter = filter.trim() + "%";
			query += " WHERE " + nameColumn + " LIKE ?";
		}

		String[] params = new String[]{filter};
		if (filter == null) {
			params = null;
		}

		Cursor cur = null;
		try {
			cur = database.rawQuery(query, params);

			if (cur != null) {
				cur.moveToFirst();
			}

		} catch (SQLException e) {
			throw e;
		}

		return cur;
	}

	/**
	 * Finds textnums rows for one text, ordered by _id placed inside the selection. Four levels
	 * bind songBk to ch_no, textNumber to song and textId to txt_no. Three levels bind songBk to
	 * ch_no and textId to txt_no, and lower levels bind txt_no and book_id alone.
	 */
	public Cursor getNums(int bookId, int textNumber, int songBk, String textId, int levels) {

		Cursor numsCursor;
		if (levels == 4) {
			numsCursor = database.query(textNumsTable, null,
					textNumsChapterColumn + "=?" + " and " + textNumsSongColumn + "=?" + " and " +
							textNumsTxtNoColumn + "=?" + " and " + textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(songBk, textNumber, textId, bookId), null, null, null);
		} else if (levels == 3) {
			numsCursor = database.query(textNumsTable, null,
					textNumsChapterColumn + "=?" + " and " +
							textNumsTxtNoColumn + "=?" + " and " + textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(songBk, textId, bookId), null, null, null);
		} else {
			numsCursor = database.query(textNumsTable, null, textNumsTxtNoColumn + "=?" + " and " + textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(textId, bookId), null, null, null);
		}
		return numsCursor;
	}

	/**
	 * Returns all textnums rows of a range ordered by _id. A four-level book with non-null
	 * textNumber binds textId to ch_no and textNumber to song, and three levels bind textId to
	 * ch_no. Everything else, including four levels with null textNumber, returns the whole book.
	 */
	public Cursor getNumsRange(String bookId, String textNumber, String textId, int levels) {
		Cursor cursor;

		if ((textNumber != null) & (levels == 4)) {
			cursor = database.query(textNumsTable, null, textNumsChapterColumn + "=?" + " and " + textNumsSongColumn + "=?" + " and " +
					textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(textId, textNumber, bookId), null, null, null);
		}
		else if (levels == 3) {
			cursor = database.query(textNumsTable, null, textNumsChapterColumn + "=?" + " and " +
					textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(textId, bookId), null, null, null);
		} else {
			cursor = database.query(textNumsTable, null, textNumsBookIdColumn + "=?" + " ORDER BY " + numsRowId, toArgs(bookId), null, null, null);
		}
		return cursor;
	}

	/**
	 * Returns lettersbytopic rows ordered by code; bookId is bound to the chapter column and
	 * chapterId to the song column, in that order.
	 */
	public Cursor getTopicLetters(String chapterId, String bookId) {
		String query = chapterColumn + "=?" + " and " + lettersSongColumn + "=?" + " ORDER BY " + codeColumn;
		return database.query(lettersByTopicTable, null, query, toArgs(bookId, chapterId), null, null, null);
	}

	@SuppressLint("Range")
	public String getNumsField(long textId, String field) {
		String query = "(" + numsRowId + "='" + textId + "')";
		String text = "";
		try {
			Cursor cursor = database.query(GitaDatabase.textNumsTable, null, query, null, null, null, null);
			if (cursor == null) {
				return "";
			}

			if (cursor.moveToFirst()) {
				text = cursor.getString(cursor.getColumnIndex(field));
			}

			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return text;
	}



	/**
	 * Returns a positioned cursor over texts joined with textnums, or null when nothing matches.
	 * Filters: chapter (textNumber, except at two levels), book, txt_no (textId) and text_id
	 * (textNo, when not empty). At four levels with a chapterId, textNumber goes to ch_no and
	 * chapterId to song. Arguments are added in the same order as their placeholders.
	 */
	public Cursor getTextCursor(String bookId, String chapterId, String textNumber, String textId, String textNo, int levels) {
		String query = " and nums." + textIdKey +"=?";
		String bkId = "nums."+ textNumsChapterColumn + "=?" + " and ";
		// An empty textNo drops the text_id filter.
		if (textNo.equals("")) {
			query = "";
		}

		// Two-level books have no chapters, so the chapter condition and its argument are left
		// out.
		if (levels == 2) {
			bkId = "";
		}

		String txtNoClause = " and nums." + textNumsTxtNoColumn + "=?";

		// with a text id but no text number, match by text id only
		if (!StringUtils.isNullOrEmpty(query) && StringUtils.isNullOrEmpty(textId)) {
			txtNoClause = "";
		}

		ArrayList<String> args = new ArrayList<String>();
		String textsByChapter = "select * from " + GitaDatabase.textsTable +
				" txts  LEFT JOIN " + GitaDatabase.textNumsTable + " nums on nums._id=txts._id" +
				" WHERE " + bkId + "nums." + GitaDatabase.textNumsBookIdColumn + "=?" + txtNoClause + query;
		if (!bkId.equals("")) {
			args.add(String.valueOf(textNumber));
		}
		args.add(String.valueOf(bookId));

		if (levels == 4 & (chapterId != null)) {

			textsByChapter = "select * from " + GitaDatabase.textsTable + " txts  LEFT JOIN " + textNumsTable + " nums on nums._id=txts._id"
					+ " WHERE nums." + textNumsChapterColumn + "=?" + " and nums." + textNumsSongColumn + "=?" + " and nums." + textNumsBookIdColumn + "=?" +
					txtNoClause + query;
			args.clear();
			args.add(String.valueOf(textNumber));
			args.add(chapterId);
			args.add(String.valueOf(bookId));
		}

		// The txt_no and text_id arguments are appended last, in the order of txtNoClause and
		// query in the SQL above, whichever branch built the statement.
		if (!txtNoClause.equals("")) {
			args.add(String.valueOf(textId));
		}
		if (!query.equals("")) {
			args.add(textNo);
		}

		Cursor cursor = database.rawQuery(textsByChapter, args.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			return cursor;
		}
		return null;
	}

	@SuppressLint("Range")
	public long findNumsId(String bookId, String textNumber, String textId, String textNo, String subTextNo) {
		long nums_id = 0;
		int levels = getBookLevels(bookId);
		String query = !textNo.equals("") ? " and " + GitaDatabase.textNumsTxtNoColumn + "=?" : "";
		String songClause = levels == 4 ? " and " + textNumsSongColumn + "=?" : "";
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(textId));
		args.add(String.valueOf(bookId));
		if (!textNo.equals("")) {
			args.add(textNo);
		}

		if (!StringUtils.isNullOrEmpty(subTextNo)) {
			query += " and " + textIdKey + "=?";
			args.add(subTextNo);
		}

		if (levels == 4) {
			args.add(String.valueOf(textNumber));
		}

		// The placeholders come in the order ch_no, book_id, txt_no, text_id, song, which matches
		// the order the args list was filled above.
		query = "select * from " + textNumsTable + " WHERE " + textNumsChapterColumn + "=?" + " and " + textNumsBookIdColumn + "=?" + query + songClause;

		Cursor textCursor = database.rawQuery(query, args.toArray(new String[0]));
		if (textCursor.moveToFirst()) {
			nums_id = textCursor.getLong(textCursor.getColumnIndex(numsRowId));
		}
		else {
			query = "select * from " + textNumsTable + " WHERE " + textNumsChapterColumn + "=?" + " and " + textNumsSongColumn + "=?" + " and " + textNumsBookIdColumn + "=?" + " and " + textIdKey + "=?";
			textCursor = database.rawQuery(query, toArgs(textId, textNumber, bookId, textNo));
			if (textCursor.moveToFirst()) {
				nums_id = textCursor.getLong(textCursor.getColumnIndex(numsRowId));
			}
		}

		return nums_id;
	}

	@SuppressLint("Range")
	public int getTextSizeTotal(int bookId, int songId, boolean isText) {
		int sizeTotal = 0;

		Cursor cursor=  isText ? database.query(songsTable, null, songsBookIdColumn +"=" + "'" + bookId + "'" +
				" AND " + songsSongColumn +"=" + "'" + songId + "'", null, null, null, null)
				:
				database.query(booksTable, null, primaryKeyColumn + "='" + bookId +"'", null, null, null, null);

		if (cursor.moveToFirst()) {

			int part1 = cursor.getInt(cursor.getColumnIndex(isText? GitaDatabase.songTextSizeColumn : bookTextSizeKey));
			int part2 = cursor.getInt(cursor.getColumnIndex(isText? GitaDatabase.songPurportSizeColumn : purportSizeColumn));
			sizeTotal = part1 + part2;
		}

		if (cursor != null) {
			cursor.close();
		}

		return sizeTotal;
	}

	/**
	 * Returns the row with the given _id from any named table, unmoved.
	 */
	public Cursor getRowById(String tableName, long rowId) {
		String query = "(_id='" + rowId + "')";
		return database.query(tableName, null, query, null, null, null, null);
	}

	@SuppressLint("Range")
	public String getBookCodeById(int myBookId) {
		Cursor bookCursor = database.query(booksTable, null, GitaDatabase.primaryKeyColumn +"=" +
				"'"+myBookId +"'", null, null, null, null);
		String bookCode = "";
		if (bookCursor.moveToFirst()) {
			bookCode = bookCursor.getString(bookCursor.getColumnIndex(GitaDatabase.bookTypeColumn));
		}

		if (myBookId == 0) {
			bookCode += "-72";
		}

		if (bookCursor != null) {
			bookCursor.close();
		}

		return bookCode;
	}

	@SuppressLint("Range")
	public String getSongTitle(int bookId, int songId) {
		Cursor songCursor = database.query(songsTable, null, songsBookIdColumn +"=" +
				"'" + bookId + "'" + " AND " + songsSongColumn +  "=" + "'" + songId + "'", null, null, null, null);
		String title = "";
		if (songCursor.moveToFirst()) {
			title = songCursor.getString(songCursor.getColumnIndex(GitaDatabase.songNameColumn));
		}
		songCursor.close();
		return title.trim();
	}

	@SuppressLint("Range")
	public String getSongField(int bookId, int songId, String field) {
		try {
			Cursor cursor = database.query(songsTable, null, GitaDatabase.songsBookIdColumn +"=" +
					"'" + bookId + "'" + " AND " + songsSongColumn + "=" + "'" + songId + "'", null, null, null, null);
			String result = "";
			if (cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(field));
			}
			cursor.close();
			return result.trim();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Finds a book by type code ignoring case, through UPPER on both sides, and returns the cursor
	 * on its first row, or null when no book matches.
	 */
	public Cursor getBookByCode(String bookCode) {
		Cursor cursor = database.query(booksTable, null, "UPPER(" + bookTypeColumn + ")=" +
				"UPPER(?)", toArgs(bookCode), null, null, null);
		if (cursor.moveToFirst()) {
			return cursor;
		}
		return null;
	}

	@SuppressLint("Range")
	public int getSizeTotal(int textNumber, int songBk, int textId, int levels, boolean isText) {
		int sizeTotal = 0;
		try {
			String query = numberColumn +"=" + "'" + textId + "'" +
					" AND " + bookIdColumn +"=" + "'" + textNumber + "'";
			if (levels > 3) {
				query = numberColumn +"=" + "'" + textId + "'" +
						" AND " + bookIdColumn +"=" + "'" + textNumber + "'"+
						" AND " + songColumn +"=" + "'" + songBk + "'";
			}

			Cursor chapterCursor = database.query(chaptersTable, null, query, null, null, null, null);
			if (chapterCursor.moveToFirst()) {

				int prevTextSize = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.prevTextSizeColumn));
				int prevPurportSize = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.prevPurportSizeColumn));
				int textSize = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.bookTextSizeColumn));
				int purportSize = chapterCursor.getInt(chapterCursor.getColumnIndex(GitaDatabase.purportSizeTotalColumn));
				sizeTotal = isText ? prevTextSize + prevPurportSize : textSize + purportSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sizeTotal;
	}

	@SuppressLint("Range")
	public ArrayList<Long> getNumIds(int bookId, int songId, int levels) {
		ArrayList<Long> idList = new ArrayList<Long>();
		Cursor cursor;
		String songClause = levels == 4 ? " AND " + textNumsSongColumn + "=" + songId : "";

		String query = "SELECT " + numsRowId + " FROM " + textNumsTable + " WHERE " +
				textNumsBookIdColumn + "=" +  bookId + songClause + " ORDER BY " + textSeqNoColumn + " ASC;";
		if (levels == 1) {
            query = "SELECT " + numsRowId + " FROM " + textNumsTable + " WHERE " +
                    textNumsBookIdColumn + "=" + bookId + songClause + " AND " + service1Column + "<>'4' ORDER BY " + textSeqNoColumn + " ASC;";
        }

		cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				idList.add(cursor.getLong(cursor.getColumnIndex(numsRowId)));
			} while (cursor.moveToNext());
		}

		return idList;
	}

	/**
	 * Returns image_nums rows joined with textnums by text_id for one kind. They are filtered by
	 * book and chapter, and by song as well above two levels. Null comes back if the query throws.
	 */
	public Cursor getImagesCursor(String bookId, String songId, String chapterId, int levels, int kind) {
		Cursor cursor;
		try {

			String selectImages = "select * from " + imageNumsTable + " nums LEFT JOIN textnums txt on txt." +
					textIdColumn + "=nums." + textIdColumn + " WHERE nums." + bidColumn + "=?" +
					" AND nums." + GitaDatabase.cidColumn +"=?" + " AND " + kindColumn + "=?";
			String[] args = toArgs(bookId, chapterId, kind);

			if (levels > 2) {
				selectImages = "select * from " + imageNumsTable + " nums LEFT JOIN textnums txt on txt." +
						textIdColumn + "=nums." + textIdColumn + " WHERE nums." + bidColumn + "=?" +
						" AND nums." + GitaDatabase.sidColumn +"=?" + " AND nums." + GitaDatabase.cidColumn +"=?" +
						" AND " +kindColumn + "=?";
				args = toArgs(bookId, songId, chapterId, kind);
			}
			cursor = database.rawQuery(selectImages, args);

		} catch (Exception ex) {
			return null;
		}

		return cursor;
	}

	/**
	 * Returns image_nums rows of one kind for a book, passed as bookTitle, joined with textnums by
	 * text_id. isFull also joins the images row. At four levels chapterId is bound to sid. Null
	 * comes back if the query throws.
	 */
	public Cursor getImageCursor(String bookTitle, String chapterId, int levels, int code, boolean isFull) {
		Cursor cursor;
		try {

			String select = "select * from " + imageNumsTable + " nums LEFT JOIN " + imagesTable + " imgs on nums." + imageIdColumn + "=imgs." + GitaDatabase.imageRefColumn
					+ "  LEFT JOIN textnums txt on txt." + textIdColumn + "=nums." + textIdColumn + " WHERE nums." + bidColumn + "=?" +
					" AND " + kindColumn + "=?";
			String[] args = toArgs(bookTitle, code);

			if (!isFull) {
				select = "select * from " + imageNumsTable + " nums LEFT JOIN textnums txt on txt." + textIdColumn + "=nums." + textIdColumn +
						"   WHERE " + bidColumn + "=?" +
						" AND " + kindColumn + "=?";
			}

			if (levels == 4) {
				select = "select * from " + imageNumsTable + " nums LEFT JOIN " + imagesTable + " imgs on nums." + imageIdColumn + "=imgs." + GitaDatabase.imageRefColumn
						+ "  LEFT JOIN textnums txt on txt." + textIdColumn + "=nums." + textIdColumn + " WHERE nums." + bidColumn + "=?" +
						" AND nums." + GitaDatabase.sidColumn +"=?" + " AND " + kindColumn + "=?";

				if (!isFull) {
					select = "select * from " + imageNumsTable + " nums LEFT JOIN textnums txt on txt." + textIdColumn + "=nums." + textIdColumn +
							"   WHERE " + bidColumn + "=?" +
							" AND " + sidColumn + "=?" + " AND " + kindColumn + "=?";
				}
				// Four levels take the song filter, so the arguments become book, chapterId as
				// sid, and kind, matching the three placeholders of either four-level statement.
				args = toArgs(bookTitle, chapterId, code);
			}

			cursor = database.rawQuery(select, args);

		} catch (Exception ex) {
			return null;
		}

		return cursor;
	}

    /**
     * Lists each chapter (cid) having images of the given kind once, grouped by cid, with the
     * chapter title joined from chapters on book, song and chapter number. Above two levels
     * textNumber is bound as the song.
     */
    public Cursor getChapterNumbers(String bookId, String textNumber, int levels, int imageKind) {
        String query = GitaDatabase.cidColumn + ", " + GitaDatabase.titleColumn;
        Cursor cursor;



        String select = "select " + query + " from " + imageNumsTable + " nums LEFT JOIN " + chaptersTable + " chs ON nums." + bidColumn + "=chs." + bookIdColumn + "" +
                " AND nums." + sidColumn + " = chs." + songColumn + "" +
                " AND nums." + cidColumn + " =chs." + numberColumn +
                "  where nums." + bidColumn + "=? " + ((levels > 2) ? "and nums." + sidColumn + "=?" : "") +
                " and nums." + kindColumn + " = ? GROUP BY nums." + cidColumn;
        String[] args = (levels > 2) ? toArgs(bookId, textNumber, imageKind) : toArgs(bookId, imageKind);

        cursor = database.rawQuery(select, args);

        return cursor;
    }

	/**
	 * True when image_nums has any row with kind below 10 for the entry's id; a missing table or
	 * query failure gives false.
	 */
	public boolean hasTexts(BookEntry bookEntry) {
		boolean index = false;

		try {
			if (!tableExists(imageNumsTable)) {
				return index;
			}

			String selectImages = "select * from " + imageNumsTable + " WHERE " + kindColumn +"<10 AND " +
					bidColumn +"=" + bookEntry.id + ";";

			Cursor textsCursor = database.rawQuery(selectImages, null);
			index = textsCursor.moveToFirst();
			textsCursor.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return index;
	}

	/**
	 * Title of the book with the given id through getBookField, empty when the book is missing.
	 */
	public String getBookTitle(int bookId) {
		return getBookField(String.valueOf(bookId), bookTitleColumn);
	}

	/** A translation is any gitabase but the English original. */
	public boolean isTranslation() {
		return !language.equals("eng");
	}

	/** Whether the texts carry the marks of the verses changed between Bhagavad-gita editions. */
	public boolean hasBgChanges() {
		// The first call runs the query and stores the answer, and later calls return the stored
		// value without touching the database.
		if (bgChanges == null) {
			bgChanges = false;
			try {
				// LIMIT 1 stops at the first row with T or TP, since only whether such a row
				// exists matters.
				Cursor c = database.rawQuery("SELECT 1 FROM " + textNumsTable + " WHERE " + COL_BG_CHANGES
						+ " IN ('T','TP') LIMIT 1", null);
				bgChanges = c.moveToFirst();
				c.close();
			} catch (SQLException e) {
				// no such column in this gitabase
			}
		}
		return bgChanges;
	}

	/** Number of the chapter before (next = false) or after the given one in the same book (and song), -1 if none. */
	public int getAdjacentId(int bookId, int songId, int chapterNo, int levels, boolean next) {
		// Both sides are cast to INTEGER so chapter numbers compare as numbers, and "10" counts as
		// after "9". Ordering in the search direction with limit 1 picks the nearest one: from
		// chapter 2 among 1, 2 and 10, next gives 10 and previous gives 1.
		String where = bookIdColumn + "=? AND CAST(" + numberColumn + " AS INTEGER)" + (next ? ">" : "<") + "CAST(? AS INTEGER)";
		String[] args = toArgs(bookId, chapterNo);
		if (levels > 3) {
			where += " AND " + songColumn + "=?";
			args = toArgs(bookId, chapterNo, songId);
		}
		int result = -1;
		Cursor c = database.query(chaptersTable, new String[]{numberColumn}, where, args, null, null,
				"CAST(" + numberColumn + " AS INTEGER)" + (next ? " ASC" : " DESC"), "1");
		if (c.moveToFirst()) {
			result = c.getInt(0);
		}
		c.close();
		return result;
	}
}
