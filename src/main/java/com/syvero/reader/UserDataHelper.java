/*
 * Keeps the user's own data in one local SQLite file: notes and highlights tied to a text
 * position, a tree of tags with a link table joining tags to notes, bookmarks per book and song,
 * and progress rows for open and finished readings. The constructor opens one writable handle, and
 * the query and write methods share it rather than opening the database themselves. Note and
 * bookmark rows are keyed by book, song, chapter, text number, language and library type. Several
 * methods first ask the library database returned by AppUtils.findDatabase for a book code or a
 * text row. The remaining methods copy the file to a backup folder and rebuild its indexes.
 */
package com.syvero.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.BookEntry;
import com.syvero.reader.model.BookInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new file and onUpgrade when the
 * stored schema version is lower than mUserDataVersion.
 */
public class UserDataHelper extends SQLiteOpenHelper {

	/**
	 * This is the open handle that the query and write methods share. rebuildIndexes closes it and
	 * replaces it, so code must read this field each time instead of keeping its own copy.
	 */
	public SQLiteDatabase ugDb;

	/**
	 * This value is passed to SQLiteOpenHelper as the schema version. Raising it makes the
	 * framework run onUpgrade once on files created under a lower value.
	 */
	private static final int mUserDataVersion = 54;

	// tables
	public static String noteTable = "notes";
	/**
	 * The table names are public static fields and are not final. The CREATE strings below are
	 * built from them once, when the class loads.
	 */
	public static String tagsTable = "tags";
	public static String taggingTable = "tagging";
	public static String readingTable = "reading";
	public static String readingFTable = "reading_f";
	public static String bookmarksTable = "bms";

	// main
	public static String userDataPath = "/data/com.syvero.reader/databases/userdata.db";
	public static String dbTypeColumn = "dbtype";
	public static String langColumn = "lang";
	/**
	 * This field is static, so it holds the context of the most recently constructed helper and
	 * every instance shares it. The toasts here and getHighlightColor read it.
	 */
	private static Context appContext;

	/**
	 * This name is given to SQLiteOpenHelper, which places the file in the app's database folder.
	 * backupDatabase finds the same file through getDatabasePath with this name.
	 */
	public static String userDataFileName = "userdata.db";

	/**
	 * Calling getWritableDatabase in init makes the framework create or upgrade the file at once.
	 * A helper that constructs without error therefore has ugDb ready.
	 */
	public UserDataHelper(Context context) {
		super(context, userDataFileName, null, mUserDataVersion);
		init(context);
	}

	private void init(Context context) {
		ugDb = getWritableDatabase();
		appContext = context;
	}

	// notes
	public static String noteIdColumn = "_id";

	public static String bookIdColumn = "book_id";
	public static String bookCodeColumn = "book_code";
	public static String songColumn = "song";
	public static String chapterNoColumn = "ch_no";
	public static String textNoColumn = "txt_no";
	/**
	 * These are aliases for textNoColumn and typeColumn, so other code can refer to the same
	 * columns under these names.
	 */
	public static String VERSE_NUMS = textNoColumn;
	public static String textRowIdColumn = "txt_row_id";
	public static String typeColumn = "type";
	public static String NOTE_TYPE = typeColumn;
	public static String placeColumn = "place";
	public static String startPosColumn = "startpos";
	public static String endPosColumn = "endpos";
	public static String scrollPosColumn = "scrollpos";

	public static String noteColumn = "note";
	public static String subjectColumn = "subj";
	public static String commentColumn = "comment";
	public static String createdDateColumn = "createddate";
	public static String modifiedDateColumn = "modifieddate";
	public static String statusColumn = "status";
	public static String txtIdColumn = "txt_id";
	/**
	 * book_id, song, ch_no and txt_no are TEXT columns. insertNoteDetailed puts bookId, song and
	 * chapter in as ints, and TEXT affinity stores them as strings such as "3". The lookups below
	 * match them with string arguments. The tabs inside the statement are only whitespace to
	 * SQLite.
	 */
	public static String createNotesSql = "CREATE TABLE " + noteTable + " (" + noteIdColumn + " \t\tINTEGER PRIMARY KEY, "
			+ bookIdColumn + " \tTEXT, "
			+ bookCodeColumn + " \tTEXT, "
			+ songColumn + " \t\tTEXT, "
			+ chapterNoColumn + " \t\tTEXT, "
			+ textNoColumn + " \tTEXT, "
			+ textRowIdColumn + " NUMERIC, "
			+ typeColumn + " \t\tNUMERIC, "
			+ placeColumn + " \t\tNUMERIC, "
			+ scrollPosColumn + "\tNUMERIC, "
			+ startPosColumn + " \tNUMERIC, "
			+ endPosColumn + " \tNUMERIC, "
			+ noteColumn + " \t\tTEXT, "
			+ commentColumn + " \tTEXT, "
			+ statusColumn + " \tTEXT, "
			+ "archived" + " \t NUMERIC, "
			+ createdDateColumn + " NUMERIC,"
			+ modifiedDateColumn + " NUMERIC,"
			+ langColumn + "\t \t  TEXT,"
			+ dbTypeColumn + "\t \t  TEXT,"
			+ txtIdColumn + "\t\t  TEXT,"
			+ subjectColumn + "  TEXT); ";

	// tags
	public static String tagIdColumn = "_id";
	public static String tagNameColumn = "name";
	public static String tagCatIdColumn = "cat_id";
	public static String tagFontColorColumn = "fcolor";
	public static String tagBgColorColumn = "bcolor";
	/**
	 * cat_id holds another tag's _id, which builds a tree; 0 means top level. buildTagPath walks
	 * up this chain, and deleteTag resets children to 0.
	 */
	private static String createTagsSql = "CREATE TABLE " + tagsTable + " (" + tagIdColumn + " INTEGER PRIMARY KEY, "
			+ tagNameColumn + " TEXT, "
			+ tagCatIdColumn + " NUMERIC, "
			+ tagFontColorColumn + " NUMERIC, "
			+ tagBgColorColumn + " NUMERIC);";

	// tagging

	public static String taggingIdColumn = "_id";
	public static String taggingNoteIdColumn = "note_id";
	public static String taggingTagIdColumn = "tag_id";
	/**
	 * This table links notes._id (note_id) to tags._id (tag_id), many to many. No constraint stops
	 * the same pair from appearing twice.
	 */
	private static String createTaggingSql = "CREATE TABLE " + taggingTable + " (" + taggingIdColumn + " INTEGER PRIMARY KEY, "
			+ taggingNoteIdColumn + " NUMERIC, "
			+ taggingTagIdColumn + " NUMERIC);";

	// bookmarks
	public static String bmBookIdColumn = "bmbook_id";
	public static String bmLabelColumn = "bmlabel";
	public static String bmChapterIdColumn = "bmchid";
	public static String bmChapterPosColumn = "bmchpos";
	public static String bmScrollColumn = "bmscroll";
	public static String bmTextIdColumn = "bmtextid";
	public static String bmLangColumn = "bmlang";
	public static String bmDbTypeColumn = "bm_dbtype";
	public static String bmSongIdColumn = "bmsong_id";
	/**
	 * bmchid and bmchpos hold comma-joined strings written by saveBookmark. bmsong_id is declared
	 * NUMBER, which gets numeric affinity in SQLite, so a string argument such as "5" still
	 * matches a stored 5 in the WHERE clauses.
	 */
	private static String createBookmarksSql = "CREATE TABLE " + bookmarksTable + " (_id INTEGER PRIMARY KEY, "
			+ bmBookIdColumn + " TEXT, "
			+ bmChapterPosColumn + " TEXT, "
			+ bmChapterIdColumn + " TEXT, "
			+ bmScrollColumn + " NUMERIC, "
			+ bmTextIdColumn + " NUMERIC, "
			+ bmLabelColumn + " TEXT, "
			+ bmLangColumn + " TEXT, "
			+ bmDbTypeColumn + " TEXT, "
			+ bmSongIdColumn + " NUMBER);";

	// reading
	public static String readingRowIdColumn = "row_id";
	public static String readingChapterNoColumn = "chapter_no";
	public static String readingTextNoColumn = "text_no";
	public static String readingLevelsColumn = "levels";
	public static String readingTextIdColumn = "text_id";
	public static String readingAuthorColumn = "author";
	public static String readingTitleColumn = "title";
	public static String readingSubtitleColumn = "subtitle";
	public static String readingTextCodeColumn = "text_code";
	public static String readingScrollColumn = "scroll";
	public static String readingProgressColumn = "progress";
	public static String readingCreatedColumn = "created";
	public static String readingModifiedColumn = "modified";
	public static String readingScratchColumn = "scratch";
	public static String readingTimeColumn = "reading_time";
	/**
	 * row_id is a text primary key, so there is at most one open reading per row id. saveReading
	 * looks the id up first and updates the row instead of inserting a second one.
	 */
	private static String createReadingSql = "CREATE TABLE " + readingTable + " (" + readingRowIdColumn + " TEXT PRIMARY KEY,"
			+ readingChapterNoColumn + " NUMERIC, "
			+ readingTextNoColumn + " TEXT, "
			+ readingLevelsColumn + " NUMERIC, "
			+ readingTextIdColumn + " TEXT, "
			+ readingAuthorColumn + " TEXT, "
			+ readingTitleColumn + " TEXT, "
			+ readingSubtitleColumn + " TEXT, "
			+ readingTextCodeColumn + " TEXT, "
			+ readingScrollColumn + " NUMERIC, "
			+ readingProgressColumn + " NUMERIC,"
			+ readingCreatedColumn + " NUMERIC,"
			+ readingModifiedColumn + " NUMERIC,"
			+ readingScratchColumn + " NUMERIC,"
			+ readingTimeColumn + " NUMERIC );";

	// reading finished
	public static String readingFIdColumn = "_id";
	public static String readingFRowIdColumn = "row_id";
	public static String readingFTimeColumn = "reading_time";
	public static String readingFLevelsColumn = "levels";
	public static String readingFAuthorColumn = "author";
	public static String readingFTitleColumn = "title";
	public static String readingFSubtitleColumn = "subtitle";
	public static String readingFCreatedColumn = "created";
	public static String readingFModifiedColumn = "modified";
	public static String readingFScratchColumn = "scratch";
	/**
	 * _id is declared NUMERIC PRIMARY KEY. insertReadingF fills it with the current time in
	 * milliseconds; SQLite does not assign it.
	 */
	private static String createReadingFSql = "CREATE TABLE " + readingFTable + " (" + readingFIdColumn + " NUMERIC PRIMARY KEY,"
			+ readingFRowIdColumn + " TEXT, "
			+ readingFLevelsColumn + " NUMERIC, "
			+ readingFAuthorColumn + " TEXT, "
			+ readingFTitleColumn + " TEXT, "
			+ readingFSubtitleColumn + " TEXT, "
			+ readingFCreatedColumn + " NUMERIC,"
			+ readingFModifiedColumn + " NUMERIC,"
			+ readingFScratchColumn + " NUMERIC,"
			+ readingFTimeColumn + " NUMERIC );";

	/**
	 * queryTagsWithCount uses this name as the alias of its count column.
	 */
	public static String notesCountColumn = "notescount";

	// reading and reading_f columns as the reading list reads them into a BookInfo
	public static String KEY_ID = readingFIdColumn;
	public static String KEY_FIELDS = readingRowIdColumn;
	public static String KEY_AUTHOR = readingAuthorColumn;
	public static String KEY_CATEGORY = readingTitleColumn;
	public static String KEY_PUBLISHER = readingSubtitleColumn;
	public static String KEY_RATING = readingScratchColumn;
	public static String KEY_YEAR = readingLevelsColumn;
	public static String KEY_UPDATED_TIME = readingTimeColumn;
	public static String KEY_START_TIME = readingCreatedColumn;
	public static String KEY_END_TIME = readingModifiedColumn;
	public static String KEY_SIZE = readingChapterNoColumn;
	public static String KEY_FORMAT = readingTextNoColumn;
	public static String KEY_EDITION = readingTextCodeColumn;
	public static String KEY_PAGE_COUNT = readingScrollColumn;
	public static String KEY_DESCRIPTION = readingTextIdColumn;
	public static String KEY_FLAGS = readingProgressColumn;

	/**
	 * This book code is stored in notes when no library book applies, that is when bookId is 0.
	 */
	public static String DEFAULT_DB_TYPE = "MYOWN";

	/**
	 * Creates all six tables in one transaction. If any CREATE fails, endTransaction runs without
	 * setTransactionSuccessful and rolls back the tables made so far. The error is only shown as a
	 * toast and is not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			db.execSQL(createNotesSql);
			db.execSQL(createTaggingSql);
			db.execSQL(createTagsSql);
			db.execSQL(createBookmarksSql);
			db.execSQL(createReadingSql);
			db.execSQL(createReadingFSql);

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			String errorMsg = "Error: " + ex.toString();
			Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Whatever oldVersion is, each upgrade runs the same single ALTER, which adds bmsong_id with
	 * default 0, so existing bookmarks get song 0. If the ALTER throws, the exception goes to
	 * ErrorReporter and the upgrade does not stop.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;

		try {
			db.beginTransaction();

			// ADD COLUMN ... ---------------
			sql = "alter table " + bookmarksTable + " ADD COLUMN  ";
			db.execSQL(sql + bmSongIdColumn +  " NUMBER NOT NULL DEFAULT 0;");
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		} finally {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Returns all bookmark columns for a book in one language and library type. songId 0 leaves
	 * out the song filter and so matches the book's bookmarks for any song. Any other value adds
	 * bmsong_id: for bookId 12 and songId 3 the args are {"12", lang, dbType, "3"}, in the same
	 * order as the placeholders.
	 */
	public Cursor queryBookmarks(int bookId, int songId, String dbType, String lang) {
		String sql;

		String[] args;

		sql = bmBookIdColumn + "=?"
				+ " AND " + bmLangColumn + "=?"
				+ " AND " + bmDbTypeColumn + "=?";
		if (songId != 0) {
			sql += " AND " + bmSongIdColumn + "=?";
			args = new String[]{String.valueOf(bookId), lang, dbType, String.valueOf(songId)};
		} else
			args = new String[]{String.valueOf(bookId), lang, dbType};
		return ugDb.query(bookmarksTable, null, sql, args, null, null, null);
	}

	/**
	 * Runs a full query and takes its row count. With isTag true, id is a category and the result
	 * is the number of name groups among its tags. Otherwise id is a tag and the result is the
	 * number of notes linked to it. A null cursor gives 0.
	 */
	public int countItems(long id, boolean isTag) {
		Cursor cursor;
		int cnt = 0;

		if (isTag)
			cursor = queryTagsWithCount(id);
		else cursor = queryNotesByTag(id);
		if (cursor != null) {
			cnt = cursor.getCount();
			cursor.close();
		}
		return cnt;
	}

	/**
	 * Stores a note with no text position: empty library type and language, text number "0" and
	 * zero positions. bookId is 0, so insertNoteDetailed skips the library lookup and keeps
	 * DEFAULT_DB_TYPE as the book code.
	 */
	public long insertNote(int type, String noteValue, String subject, String comment, String status) {
		return insertNoteDetailed("", "", 0, 0, 0, "0", 0, type, 0, 0, 0, 0, noteValue, subject, comment, status);
	}

	/**
	 * Inserts one notes row and returns its new _id. After any Throwable it shows a toast and
	 * returns -1 instead of throwing. For a nonzero bookId, the library database for dbType and
	 * langType supplies the book code. If that library reports the code as special, it also
	 * supplies the text id of textRowId, which goes into txt_id; otherwise txt_id stays empty.
	 */
	public long insertNoteDetailed(String dbType, String langType, int bookId, int song, int chapterId, String textNo, long textRowId, int type, int place, int startPos, int endPos, long scrollPos, String noteValue, String subject, String comment, String status) {
		ContentValues initialValues;
		long rowId = -1;
		String bookCode = DEFAULT_DB_TYPE;
		String txtId = "";
		Date dateNow;

		try {
			dateNow = new Date();
			if (bookId != 0) {
				GitaDatabase libraryDb = AppUtils.findDatabase(dbType, langType);
				bookCode = libraryDb.getBookCodeById(bookId);
				if (libraryDb.isSpecialBook(bookCode))
					txtId = AppUtils.findDatabase(dbType, langType).getNumsField(textRowId, GitaDatabase.textIdKey);
			}

			// сохраним заметку
			initialValues = new ContentValues();
			initialValues.put(subjectColumn, subject);
			initialValues.put(noteColumn, noteValue);
			initialValues.put(langColumn, langType);
			initialValues.put(dbTypeColumn, dbType);
			initialValues.put(commentColumn, comment);
			initialValues.put(typeColumn, type);
			initialValues.put(bookIdColumn, bookId);
			initialValues.put(bookCodeColumn, bookCode);
			initialValues.put(songColumn, song);
			initialValues.put(chapterNoColumn, chapterId);
			initialValues.put(textNoColumn, textNo);
			initialValues.put(textRowIdColumn, textRowId);
			initialValues.put(scrollPosColumn, scrollPos);
			initialValues.put(startPosColumn, startPos);
			initialValues.put(endPosColumn, endPos);
			initialValues.put(placeColumn, place);
			initialValues.put(statusColumn, status);
			// The created and modified dates take the same millisecond timestamp, so a new note
			// starts with the two dates equal.
			initialValues.put(createdDateColumn, dateNow.getTime());
			initialValues.put(modifiedDateColumn, dateNow.getTime());
			initialValues.put(txtIdColumn, txtId);
			// The insert runs in its own transaction. insertOrThrow raises on a constraint
			// failure, and the catch turns that into the -1 result.
			ugDb.beginTransaction();
			rowId = ugDb.insertOrThrow(noteTable, null, initialValues);
			ugDb.setTransactionSuccessful();
		} catch (Throwable ex) {
			String errorMsg = "Error: " + ex.getMessage();
			Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
		} finally {
			ugDb.endTransaction();
		}

		return rowId;
	}

	/**
	 * Keeps one bookmark per book, song, language and library type. If queryBookmarks finds a row,
	 * the update targets the row with exactly this song id; otherwise a new row is inserted.
	 * bookId is stored as a string so that it matches the TEXT column the lookups compare against.
	 * Failures show as a toast.
	 */
	public void upsertBookmark(int bookId, int songId, String label, long textId, long scroll, String langType, String dbType) {
		ContentValues values;

		try {
			// update current bookmark
			values = new ContentValues();
			values.put(bmLabelColumn, label);
			values.put(bmTextIdColumn, textId);
			values.put(bmScrollColumn, scroll);
			values.put(bmSongIdColumn, songId);
			values.put(bmBookIdColumn, String.valueOf(bookId));
			values.put(bmLangColumn, langType);
			values.put(bmDbTypeColumn, dbType);

	    	Cursor cursor = queryBookmarks(bookId, songId, dbType, langType);
	    	if (cursor.moveToFirst())
				ugDb.update(bookmarksTable, values, bmBookIdColumn + "=? AND " + bmLangColumn + "=?"
						+ " AND " + bmDbTypeColumn + "=?"
						+ " AND " + bmSongIdColumn + "=?",
						new String[]{String.valueOf(bookId), langType, dbType, String.valueOf(songId)});
			else
				ugDb.insert(bookmarksTable, null, values);
			cursor.close();
		} catch(Exception ex) {
			String errorMsg = "Error in GitaTextsHelper.BookmarkText: " + ex.getMessage();
			Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Joins tags with tagging to list the tags attached to noteId. With fullRows false, only
	 * tags._id and name come back. With fullRows true, every column of both tables comes back;
	 * getTagNames needs this because it reads tag_id. Returns null if the query throws.
	 */
	public Cursor queryTagsForNote(long noteId, boolean fullRows) {

		try {
			String query = "SELECT " + (fullRows ? "*" : (tagsTable + "." + tagIdColumn + ", " + tagsTable +"." + tagNameColumn)) +
					" FROM " + tagsTable + " tags" +
					" INNER JOIN " + taggingTable + " tagging" +
					" ON tagging." + taggingTagIdColumn + "=tags." + tagIdColumn +
					" WHERE tagging." + taggingNoteIdColumn + "=?";

			return ugDb.rawQuery(query, new String[]{Long.toString(noteId)});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the library text row rowId to learn its book, song, chapter and text number. It then
	 * returns the notes stored at that position for this language and library type, ordered by
	 * start position. Returns null when the library has no row with that id.
	 */
	public Cursor queryNotesAtPosition(String dbType, String langType, long rowId) {
		String sql;
		Cursor notesCursor = null;
		String bookId="0", chapterId="", songId="0", textId="";

		Cursor textCursor = AppUtils.findDatabase(dbType, langType).getNumsRowById(rowId);
		if (textCursor.moveToFirst()) {
			bookId = textCursor.getString(textCursor.getColumnIndex(GitaDatabase.bookIdColumn));
			songId = textCursor.getString(textCursor.getColumnIndex(GitaDatabase.songColumn));
			// An empty song string is read again as an int. SQLite converts empty text to 0, so
			// songId becomes "0", the value insertNote stores for notes without a song.
			if (songId.equals(""))
				songId = String.valueOf(textCursor.getInt(textCursor.getColumnIndex(GitaDatabase.songColumn)));
			chapterId = textCursor.getString(textCursor.getColumnIndex(GitaDatabase.textNumsChapterColumn));
			textId = textCursor.getString(textCursor.getColumnIndex(GitaDatabase.textNumsTxtNoColumn));
			sql = bookIdColumn + "=?"
					+ " AND " + songColumn + "=?"
					+ " AND " + chapterNoColumn + "=?"
					+ " AND " + langColumn + "=?"
					+ " AND " + dbTypeColumn + "=?"
					+ " AND " + textNoColumn + "=?";
			notesCursor = ugDb.query(noteTable, null, sql,
					new String[]{bookId, songId, chapterId, langType, dbType, textId}, null, null, startPosColumn);

			textCursor.close();
		}

		return notesCursor;
	}

	/**
	 * The LEFT JOIN keeps tags that have no tagging rows, and count over tg.tag_id skips the
	 * resulting NULLs, so those tags report 0. Rows are grouped by name: two tags with the same
	 * name in one category come back as one row, with their counts summed and one of their ids.
	 */
	public Cursor queryTagsWithCount(long catId) {
		String query = "select t." + tagIdColumn + ", t." + tagNameColumn + ", count(tg." + taggingTagIdColumn + ") as " + notesCountColumn +
				" from " + tagsTable + " t" +
				" left join " + taggingTable + " tg" +
				" on tg." + taggingTagIdColumn + " = t." + tagIdColumn +
				" WHERE t." + tagCatIdColumn + "='" + String.valueOf(catId) + "'"
				+ " group by t." + tagNameColumn;
		return ugDb.rawQuery(query, null);
}

	/**
	 * Deletes all tagging rows for the note. The tags themselves stay.
	 */
	public void removeNoteTags(long noteId) {
		ugDb.delete(taggingTable, taggingNoteIdColumn + "='" + String.valueOf(noteId) + "'", null);
	}

	/**
	 * Adds a tag under category cat_id (0 for top level) with both colour columns set to 0. The
	 * new id is not returned.
	 */
	public void insertTag(String newTagName, long cat_id) {
		ContentValues values = new ContentValues();
		values.put(tagNameColumn, newTagName);
		values.put(tagCatIdColumn, cat_id);
		values.put(tagFontColorColumn, 0);
		values.put(tagBgColorColumn, 0);
		ugDb.insert(tagsTable, null, values);
	}

	/**
	 * SELECT * over the join returns both tables' columns, so the cursor holds two _id columns.
	 * Notes come newest first by creation time.
	 */
	public Cursor queryNotesByTag(long tag_id) {
		String query = "SELECT * FROM " + noteTable + " n" +
				" INNER JOIN " + taggingTable + " t ON t." + taggingNoteIdColumn + "=n." + noteIdColumn +
				" WHERE t." + taggingTagIdColumn + "=?" +
				" ORDER BY " + createdDateColumn + " DESC";
		return ugDb.rawQuery(query, new String[]{String.valueOf(tag_id)});

	}

	/**
	 * Changes only subject and comment; noteText goes into comment, not into note. The modified
	 * date is left as it was.
	 */
	public void updateNote(long note_id, String noteSubject, String noteText) {
		ContentValues args;
		try {
			args = new ContentValues();
			args.put(subjectColumn, noteSubject);
			args.put(commentColumn, noteText);

			ugDb.beginTransaction();
			ugDb.update(noteTable, args, "_id=" + note_id, null);
			ugDb.setTransactionSuccessful();
		} catch (Exception ex) {
			String errMsg = ex.getMessage();
			Toast.makeText(appContext, "Error: " + errMsg, Toast.LENGTH_LONG).show();
		} finally {
			ugDb.endTransaction();
		}
	}

	/**
	 * Reads the type of the cursor's first row and picks a title: type 4 gets
	 * note_type_title_highl, type 2 gets note_type_title_questiontoselection, and any other type
	 * gets note_type_title_notetoselection. A null or empty cursor gives "". The cursor is moved
	 * to its first row but not closed, so the caller still owns it.
	 */
	public String getNoteTypeTitle(Cursor notesCursor) {
		String ntTitle = "";

		try {
			if (notesCursor != null) {
				if (notesCursor.moveToFirst()) {
					ntTitle = AppUtils.resources.getString(R.string.note_type_title_notetoselection);
					int noteType = notesCursor.getInt(notesCursor.getColumnIndex(typeColumn));
					if (noteType == 4)
						ntTitle = AppUtils.resources.getString(R.string.note_type_title_highl);
					else if (noteType == 2)
						ntTitle = AppUtils.resources.getString(R.string.note_type_title_questiontoselection);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ntTitle;
	}

	/**
	 * Returns at most one row, since _id is the primary key.
	 */
	public Cursor queryNoteById(long _id) {
		return ugDb.query(noteTable, null, noteIdColumn + "='" + _id + "'", null, null, null, null);
	}

	/**
	 * Fills a NoteInfo from the note's row. If no row has this id, the fresh NoteInfo is returned
	 * with no fields set.
	 */
	public NoteInfo getNoteInfo(long noteId) {
		NoteInfo noteInfo = new NoteInfo();
		Cursor cursor = ugDb.query(noteTable, null, noteIdColumn + "='" + noteId + "'", null, null, null, null);
		if (cursor.moveToFirst()) {
			noteInfo.id = noteId;
			noteInfo.note = cursor.getString(cursor.getColumnIndex(noteColumn));
			noteInfo.subject = cursor.getString(cursor.getColumnIndex(subjectColumn));
			noteInfo.type = cursor.getInt(cursor.getColumnIndex(typeColumn));
			noteInfo.comment = cursor.getString(cursor.getColumnIndex(commentColumn));
			noteInfo.bookId = cursor.getString(cursor.getColumnIndex(bookIdColumn));
			noteInfo.song = cursor.getString(cursor.getColumnIndex(songColumn));
			noteInfo.chapterNo = cursor.getString(cursor.getColumnIndex(chapterNoColumn));
			noteInfo.textNo = cursor.getString(cursor.getColumnIndex(textNoColumn));
			noteInfo.textId = cursor.getString(cursor.getColumnIndex(txtIdColumn));
			// these values are read but not kept
			cursor.getLong(cursor.getColumnIndex(textRowIdColumn));
			// Integer.parseInt throws on a null or non-numeric scrollpos. Nothing here catches it,
			// so such a row makes getNoteInfo throw.
			Integer.parseInt(cursor.getString(cursor.getColumnIndex(scrollPosColumn)));
			noteInfo.place = cursor.getInt(cursor.getColumnIndex(placeColumn));
			noteInfo.startPos = cursor.getInt(cursor.getColumnIndex(startPosColumn));
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			Date createdDate = new Date(cursor.getLong(cursor.getColumnIndex(createdDateColumn)));
			// The result is the weekday name from AppUtils.getWeekdayName followed by the
			// dd/MM/yyyy HH:mm form, in the device's default time zone.
			noteInfo.createdDate = AppUtils.getWeekdayName(createdDate) + " " + dateFormat.format(createdDate);
			noteInfo.lang = cursor.getString(cursor.getColumnIndex(langColumn));
			noteInfo.dbType = cursor.getString(cursor.getColumnIndex(dbTypeColumn));
			cursor.close();
		}
		return noteInfo;
	}

	/**
	 * Looks up the theme id that AppUtils.getThemeStyle gives for the static appContext, then
	 * resolves a colour attribute through the given context's theme. Types 1 and 4 share the highl
	 * attribute, 2 uses quest and 3 uses note. Any other type, or any exception, gives 0.
	 */
	public static int getHighlightColor(int type, Context context) {

		int color = 0;
		try {
			int themeId = AppUtils.getThemeStyle(appContext);
			TypedArray colorValue = null;

			switch (type) {
				case 1:
					colorValue = context.getTheme().obtainStyledAttributes(themeId, new int[]{R.attr.dt_text_highlight_color_highl});
					break;
				case 2:
					colorValue = context.getTheme().obtainStyledAttributes(themeId, new int[]{R.attr.dt_text_highlight_color_quest});
					break;
				case 3:
					colorValue = context.getTheme().obtainStyledAttributes(themeId, new int[]{R.attr.dt_text_highlight_color_note});
					break;
				case 4:
					colorValue = context.getTheme().obtainStyledAttributes(themeId, new int[]{R.attr.dt_text_highlight_color_highl});
					break;
				default:
					break;
			}

			if (colorValue != null)
				color = colorValue.getColor(0, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return color;
	}

	/**
	 * Builds a comma-separated list of the note's tags, each written as its full path from
	 * buildTagPath. For a top-level tag Study and a tag Verses whose cat_id is Study's id, the
	 * result is "Study, Study\Verses". On an error, the string built so far is returned.
	 */
	public String getTagNames(long _id) {
		String tagStr = "";
		Cursor tagsCursor = null;
		String tagName;
		long tagId;

		try {
			tagsCursor = queryTagsForNote(_id, true);
			if (tagsCursor.moveToFirst()) {
				do {
					// Reads tag_id from the tagging half of the join, since both tables have an
					// _id column.
					tagId = tagsCursor.getLong(tagsCursor.getColumnIndex(taggingTagIdColumn));
					tagName = buildTagPath(tagId);
					if (!tagStr.equals(""))
						tagStr += ", ";
					if (tagName != null)
						tagStr += tagName;
				} while (tagsCursor.moveToNext());
			}
			tagsCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (tagsCursor != null)
				tagsCursor.close();
		}

		return tagStr;
	}

	/**
	 * Returns the tag's cat_id, which is 0 for a top-level tag. Returns -1 when no tag has this id
	 * or the query fails.
	 */
	public long getTagCategoryId(long _id) {
		long parentTagId = -1;
		String sql;
		Cursor tagsCursor = null;

		try {
			sql = "SELECT * FROM " + UserDataHelper.tagsTable + " WHERE " + UserDataHelper.tagIdColumn + "=" + _id;
			tagsCursor = ugDb.rawQuery(sql, null);
			if (tagsCursor.moveToFirst()) {
				parentTagId = tagsCursor.getLong(tagsCursor.getColumnIndex(UserDataHelper.tagCatIdColumn));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (tagsCursor != null)
				tagsCursor.close();
		}

		return parentTagId;
	}

	/**
	 * Returns the tag's name, or "" when there is no such tag or the query fails.
	 */
	public String getTagName(long _id) {
		String tagName = "";
		String sql;
		Cursor tagCursor = null;

		try {
			sql = "SELECT * FROM " + UserDataHelper.tagsTable + " WHERE " + tagIdColumn + "=" + _id;
			tagCursor = ugDb.rawQuery(sql, null);
			if (tagCursor.moveToFirst()) {
				tagName = tagCursor.getString(tagCursor.getColumnIndex(tagNameColumn));
			}
			tagCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (tagCursor != null)
				tagCursor.close();
		}
		return tagName;
	}

	/**
	 * Works recursively: each parent's path is prefixed and joined with a backslash, until a tag
	 * with cat_id 0 is reached. If cat_id points at an id with no row, that level gives "", so the
	 * result starts with a backslash. Each level holds its own open cursor while it recurses.
	 */
	private String buildTagPath(long _id) {
		String path = "";
		Cursor tagsCursor = null;
		String tagName;
		long catId;

		try {
			tagsCursor = ugDb.rawQuery("SELECT * FROM " + UserDataHelper.tagsTable + " WHERE " + tagIdColumn + "=" + _id, null);
			if (tagsCursor.moveToFirst()) {
				catId = tagsCursor.getLong(tagsCursor.getColumnIndex(UserDataHelper.tagCatIdColumn));
				tagName = tagsCursor.getString(tagsCursor.getColumnIndex(UserDataHelper.tagNameColumn));
				if (catId == 0)
					path = tagName;
				else {
					path = buildTagPath(catId) + "\\" + tagName;
				}
			}
			tagsCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (tagsCursor != null)
				tagsCursor.close();
		}

		return path;
	}

	/**
	 * Selects notes at one text position: book, song, chapter, language, library type and text
	 * number. When the library reports the book's code as special, it also requires txt_id to
	 * equal textRowIdStr, which matches what insertNoteDetailed stores for such books. rowId is
	 * compared with txt_no, and precise picks place 1, otherwise place 2.
	 */
	public Cursor queryNotesForPosition(boolean precise, int bookId, int songId, int chapter, String rowId, String textRowIdStr, String langType, String dbType) {
		String where;

		GitaDatabase libraryDb = AppUtils.findDatabase(dbType, langType);
		boolean specSong = libraryDb.isSpecialBook(libraryDb.getBookCodeById(bookId));
		ArrayList<String> args = new ArrayList<>();
		where = bookIdColumn + "=?" +
				" AND " + songColumn + "=?" +
				" AND " + chapterNoColumn + "=?" +
				" AND " + langColumn + "=?" +
				" AND " + dbTypeColumn + "=?";
		args.add(String.valueOf(bookId));
		args.add(String.valueOf(songId));
		args.add(String.valueOf(chapter));
		args.add(langType);
		args.add(dbType);
		// Args are appended in placeholder order: the five base values, then txt_id when present,
		// then the text number.
		if (specSong) {
			where += " AND " + txtIdColumn + "=?";
			args.add(textRowIdStr);
		}

		where += " AND " + textNoColumn + "=?";
		args.add(rowId);

		where += " AND " + placeColumn + "='" + (precise ? "1" : "2") + "'" +
				" ORDER BY " + startPosColumn + " DESC";
		return ugDb.query(noteTable, null, where, args.toArray(new String[0]), null, null, null);
	}

	/**
	 * Uses the same filter as queryNotesForPosition but without the place condition, so notes of
	 * any place at the text come back, highest start position first. ORDER BY is added to the
	 * string before rowId is added to args; that works because only the order of the placeholders
	 * matters.
	 */
	public Cursor queryNotesForText(int bookId, int songId, int chapter, String rowId, String textRowIdStr, String langType, String dbType) {
		String where;

		GitaDatabase libraryDb = AppUtils.findDatabase(dbType, langType);
		boolean specSong = libraryDb.isSpecialBook(libraryDb.getBookCodeById(bookId));
		ArrayList<String> args = new ArrayList<>();
		where = bookIdColumn + "=?" +
				" AND " + songColumn + "=?" +
				" AND " + chapterNoColumn + "=?" +
				" AND " + langColumn + "=?" +
				" AND " + dbTypeColumn + "=?";
		args.add(String.valueOf(bookId));
		args.add(String.valueOf(songId));
		args.add(String.valueOf(chapter));
		args.add(langType);
		args.add(dbType);
		if (specSong) {
			where += " AND " + txtIdColumn + "=?";
			args.add(textRowIdStr);
		}

		where += " AND " + textNoColumn + "=?" +
				" ORDER BY " + startPosColumn + " DESC";
		args.add(rowId);
		return ugDb.query(noteTable, null, where, args.toArray(new String[0]), null, null, null);
	}

	/**
	 * noteType sets the scope: 4 filters by book, song and chapter; 3 by book and chapter; any
	 * other value by book only. Rows are sorted by txt_row_id. Each branch builds its own args
	 * array in placeholder order.
	 */
	public Cursor queryNoteDetailsFiltered(String dbTypeStr, String langType, String bookId, String songid, String chaptid, int noteType) {
		String sql;

		String[] args;

		if (noteType == 4) {
			sql = "select * from " + noteTable + " where " + bookIdColumn + "=?"
					+ " AND " + songColumn + "=?"
					+ " AND " + chapterNoColumn + "=?"
					+ " AND " + langColumn + "=?"
					+ " AND " + dbTypeColumn + "=?"
					+ " order by " + textRowIdColumn;
			args = new String[]{bookId, songid, chaptid, langType, dbTypeStr};
		} else if (noteType == 3) {
			sql = "select * from " + noteTable + " where " + bookIdColumn + "=?"
					+ " AND " + chapterNoColumn + "=?"
					+ " AND " + langColumn + "=?"
					+ " AND " + dbTypeColumn + "=?"
					+ " order by " + textRowIdColumn;
			args = new String[]{bookId, chaptid, langType, dbTypeStr};
		} else {
			sql = "select * from " + noteTable + " where " + bookIdColumn + "=?"
					+ " AND " + langColumn + "=?"
					+ " AND " + dbTypeColumn + "=?"
					+ " order by " + textRowIdColumn;
			args = new String[]{bookId, langType, dbTypeStr};
		}

		return ugDb.rawQuery(sql, args);
	}

	/**
	 * Returns one row per text number and note type with its count, over the same scopes as
	 * queryNoteDetailsFiltered. The count column has no alias, so read it by index 2.
	 */
	public Cursor queryNoteTypeCounts(String dbTypeStr, String langType, String bookId, String songid, String chaptid, int noteType) {
		String sql, where;

		String[] args;

		where = "";
		if (noteType == 4) {
			where = bookIdColumn + "=?"
					+ " AND " + songColumn + "=?"
					+ " AND " + chapterNoColumn + "=?";
			args = new String[]{bookId, songid, chaptid, langType, dbTypeStr};
		} else if (noteType == 3) {
			where = bookIdColumn + "=?"
					+ " AND " + chapterNoColumn + "=?";
			args = new String[]{bookId, chaptid, langType, dbTypeStr};
		} else {
			where = bookIdColumn + "=?";
			args = new String[]{bookId, langType, dbTypeStr};
		}
		where += " AND " + langColumn + "=?"
				+ " AND " + dbTypeColumn + "=?";

		sql = "select " + textNoColumn + ", " + typeColumn + ", count(" + typeColumn + ") from " + noteTable + " where " + where + " group by " + textNoColumn + ", " + typeColumn;
		return ugDb.rawQuery(sql, args);
	}

	/**
	 * Counts notes per chapter and type. noteType 4 limits the count to one song of the book; any
	 * other value counts across the whole book. As in queryNoteTypeCounts, lang and dbtype come
	 * last in both the clause and the args.
	 */
	public Cursor queryNoteChapterCounts(String dbTypeStr, String langType, String bookId, String songId, int noteType) {
		String sql, where;

		String[] args;

		where = "";
		if (noteType == 4) {
			where = bookIdColumn + "=?"
					+ " AND " + songColumn + "=?";
			args = new String[]{bookId, songId, langType, dbTypeStr};
		} else {
			where = bookIdColumn + "=?";
			args = new String[]{bookId, langType, dbTypeStr};
		}
		where += " AND " + langColumn + "=?"
				+ " AND " + dbTypeColumn + "=?";

		sql = "select " + chapterNoColumn + ", " + typeColumn + ", count(" + typeColumn + ") from " + noteTable + " where " + where + " group by " + chapterNoColumn + ", " + typeColumn;
		return ugDb.rawQuery(sql, args);
	}

	/**
	 * Counts notes per song and type across a whole book in one language and library type. The
	 * count column has no alias and is read by position.
	 */
	public Cursor queryNoteSongCounts(String dbTypeStr, String langType, String bookId) {
		String sql, where;

		where = bookIdColumn + "=?";
		where += " AND " + langColumn + "=?"
				+ " AND " + dbTypeColumn + "=?";

		sql = "select " + songColumn + ", " + typeColumn + ", count(" + typeColumn + ") from " + noteTable + " where " + where + " group by " + songColumn + ", " + typeColumn;
		return ugDb.rawQuery(sql, new String[]{bookId, langType, dbTypeStr});
	}

	/**
	 * Returns all notes of one type, newest id first. The type is written as text such as '4'; the
	 * NUMERIC column turns it back into a number for the match.
	 */
	public Cursor queryNotesByType(int noteType) {
		return ugDb.query(noteTable, null, typeColumn + "='" + noteType + "'", null, null, null, noteIdColumn + " DESC");
	}

	/**
	 * Each later ternary replaces where only for its own kind: 40 gives type 4, 30 gives type 1
	 * with place 0, and 20 gives type 1 with place 2. Any other value keeps the default, types 1
	 * and 4 together. Newest ids come first.
	 */
	public Cursor queryNotesByKind(int noteKind) {
		String where = "(" + typeColumn + "='1' OR " + typeColumn + "='4' )";
		where = noteKind == 40 ?
				typeColumn + "='4'" : where;
		where = noteKind == 30 ?
				typeColumn + "='1' AND " + placeColumn + "='0'" : where;
		where = noteKind == 20 ?
				typeColumn + "='1' AND " + placeColumn + "='2'" : where;
		return ugDb.query(noteTable, null, where, null, null, null, noteIdColumn + " DESC");
	}

	/**
	 * profileType 0 reads the open readings table, and any other value reads the finished one.
	 * Both tables name their column modified, so one ORDER BY serves both, newest first.
	 */
	public Cursor queryReadingHistory(int profileType) {
		String sql;
		sql = "SELECT * FROM " + (profileType == 0 ? readingTable : readingFTable) + " ORDER BY " + readingModifiedColumn + " DESC";
		return ugDb.rawQuery(sql, null);
	}

	public Cursor queryReadingByRowId(String rowIdStr) {
		String sql = "SELECT * FROM " + readingTable + " WHERE " + readingRowIdColumn + " = ?";
		return ugDb.rawQuery(sql, new String[]{rowIdStr});
	}

	/**
	 * Returns true when a reading row with this row_id exists. Also returns false when the query
	 * throws.
	 */
	public boolean hasReading(String rowIdStr) {
		boolean found = false;
		try {
			Cursor cursor = ugDb.rawQuery("SELECT * FROM " + readingTable + " WHERE " + readingRowIdColumn + "=?", new String[]{rowIdStr});
			found = cursor.moveToFirst();
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return found;
	}

	/**
	 * Loads every row and returns the cursor's count; WHERE 1 matches all rows. tableName is
	 * pasted into the SQL, so it must be a real table name, such as one of the table fields.
	 */
	public int countRows(String tableName) {
		if (!ugDb.isOpen())
			getReadableDatabase();
		Cursor rowCursor = ugDb.rawQuery("SELECT * FROM " + tableName + " WHERE 1", null);
		if (rowCursor == null)
			return -1;
		rowCursor.moveToFirst();
		int retVal = rowCursor.getCount();
		rowCursor.close();
		return retVal;
	}

	/**
	 * where is appended with no space or keyword, so it must supply its own leading space and
	 * WHERE, e.g. " WHERE type=4". An empty string counts every row. Any exception, including a
	 * null where, gives 0.
	 */
	public int countRowsWhere(String tableName, String where) {
		String sql;

		try {
			sql = "SELECT * FROM " + tableName;
			if (!where.equals(""))
				sql += where;
			return ugDb.rawQuery(sql, null).getCount();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	/**
	 * Upserts the open-reading row keyed by bookInfo.fields, inside one transaction. Returns true
	 * only when a new row was inserted; an update, a skipped update and an SQLException all return
	 * false. BookInfo fields land in columns with other names, e.g. coverUrl goes to author,
	 * author to text_id, and language to title.
	 */
	public boolean saveReading(BookInfo bookInfo, boolean aboutI) {
		ContentValues cv;
		long delta = 0;
		boolean isNew = false;

		try {
			long dateLong = new Date().getTime();
			ugDb.beginTransaction();

			// построим запрос проверки существования по row_id
			String sql = "SELECT * FROM " + readingTable + " WHERE " + readingRowIdColumn + "=?";
			Cursor cursor = ugDb.rawQuery(sql, new String[]{String.valueOf(bookInfo.fields)});

			// запишем данные
			cv = new ContentValues();
			cv.put(UserDataHelper.readingTextIdColumn, bookInfo.author);
			cv.put(UserDataHelper.readingLevelsColumn, bookInfo.year);
			cv.put(UserDataHelper.readingChapterNoColumn, bookInfo.size);
			cv.put(UserDataHelper.readingTextNoColumn, bookInfo.format);

			cv.put(UserDataHelper.readingAuthorColumn, bookInfo.coverUrl);
			cv.put(UserDataHelper.readingTitleColumn, bookInfo.language);
			cv.put(UserDataHelper.readingSubtitleColumn, bookInfo.publisher);
			cv.put(UserDataHelper.readingScrollColumn, bookInfo.pageCount);
			cv.put(UserDataHelper.readingProgressColumn, bookInfo.flags);
			cv.put(UserDataHelper.readingTextCodeColumn, bookInfo.edition);
			// scratch is written only when rating is 1. A later rating of 0 leaves an existing 1
			// in place.
			if (bookInfo.rating == 1)
				cv.put(UserDataHelper.readingScratchColumn, bookInfo.rating);

			if (cursor.moveToFirst()) {
				// update reading
				cv.put(UserDataHelper.readingModifiedColumn, dateLong);
				// set new value of reading_time
				delta = cursor.getInt(cursor.getColumnIndex(UserDataHelper.readingTimeColumn)) + bookInfo.updatedTime;
				cv.put(UserDataHelper.readingTimeColumn, delta);
				if (!aboutI)
					ugDb.update(UserDataHelper.readingTable, cv, UserDataHelper.readingRowIdColumn + "=?", new String[]{String.valueOf(bookInfo.fields)});
				cursor.close();
			} else {
				// insert a fresh opened reading to db
				isNew = true;

				// A new row starts its reading_time at updatedTime, with created and modified both
				// set to now.
				cv.put(UserDataHelper.readingTimeColumn, bookInfo.updatedTime);
				cv.put(UserDataHelper.readingRowIdColumn, bookInfo.fields);
				cv.put(UserDataHelper.readingCreatedColumn, dateLong);
				cv.put(UserDataHelper.readingModifiedColumn, dateLong);
				ugDb.insertOrThrow(UserDataHelper.readingTable, null, cv);
				cursor.close();
			}
			ugDb.setTransactionSuccessful();
		} catch (SQLException ex) {
			ugDb.endTransaction();
			ex.printStackTrace();
			Toast.makeText(appContext, ex.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		ugDb.endTransaction();

		return isNew;
	}

	/**
	 * Removes only the open-reading row with this row_id. Rows in reading_f stay.
	 */
	public void deleteReading(String rd_id) {
		ugDb.delete(readingTable, readingRowIdColumn + "=?", new String[]{rd_id});
	}

	/**
	 * id must equal the finished row's _id, which is the millisecond timestamp insertReadingF gave
	 * it.
	 */
	public void deleteReadingFById(long id) {
		ugDb.delete(readingFTable, readingFIdColumn + "='" + id + "'", null);
	}

	/**
	 * Copies a reading into the finished table under a new _id equal to the current time in
	 * milliseconds. A second call within the same millisecond hits the same primary key, and
	 * insertOrThrow throws SQLException to the caller. created comes from bookInfo.created;
	 * modified is now.
	 */
	public void insertReadingF(BookInfo bookInfo) {
		ContentValues cv;

		long nowTime = new Date().getTime();
		cv = new ContentValues();
		cv.put(UserDataHelper.readingFIdColumn, nowTime);
		cv.put(UserDataHelper.readingFRowIdColumn, bookInfo.fields);
		cv.put(UserDataHelper.readingFLevelsColumn, bookInfo.year);
		cv.put(UserDataHelper.readingFTimeColumn, bookInfo.updatedTime);
		cv.put(UserDataHelper.readingFAuthorColumn, bookInfo.coverUrl);
		cv.put(UserDataHelper.readingFTitleColumn, bookInfo.language);
		cv.put(UserDataHelper.readingFSubtitleColumn, bookInfo.publisher);
		cv.put(UserDataHelper.readingFCreatedColumn, bookInfo.created);
		cv.put(UserDataHelper.readingFModifiedColumn, nowTime);
		cv.put(UserDataHelper.readingFScratchColumn, bookInfo.rating);
		ugDb.insertOrThrow(UserDataHelper.readingFTable, null, cv);
	}

	/**
	 * Chooses the backup folder and stores it in backupDire. A nonempty
	 * StorageSettings.storagePath takes priority: the two nested backup folders are created under
	 * it, and if that fails the app-specific external files folder is used instead. Otherwise the
	 * default is a fixed folder under external storage, or under getFilesDir when there is no
	 * external directory. The chosen folder is then created with mkdirs.
	 */
	public void prepareBackupDirectory(Context ctx) {
		String backupDir = "";
		File externalDir = Environment.getExternalStorageDirectory();

		if (externalDir == null)
			externalDir = ctx.getFilesDir();

		backupDir = backupDire = externalDir.getPath() + "/Gitabase/" + "user_notes_backup/";
		new StorageSettings();
		StorageSettings.load();
		File backupFolder = !StorageSettings.storagePath.equals("") ? new File(StorageSettings.storagePath) : null;

		if (backupFolder != null) {
			File getgitabaseFolder = new File(backupFolder.getPath() + "/Gitabase/");
			if (!getgitabaseFolder.exists())
				getgitabaseFolder.mkdirs();
			File xfolder = new File(backupFolder.getPath() + "/Gitabase/" + "user_notes_backup/");
			boolean success = true;
			if (!xfolder.exists())
				success = xfolder.mkdirs();
			if (success)
				backupDire = xfolder.getPath() + "/";
			else
				backupDire = ctx.getExternalFilesDir(null).getAbsolutePath() + "/" + "user_notes_backup/";
		} else
			backupDire = backupDir;

		// Adds a trailing slash only when the last character is not already one; "/a/b/" stays as
		// it is.
		backupDire = backupDire.substring(backupDire.length() - 1, backupDire.length()).equals("/") ?
				backupDire : backupDire + "/";
		new File(backupDire).mkdirs();
	}

	/**
	 * Holds the last folder chosen by prepareBackupDirectory. It is null until that method has run
	 * once.
	 */
	private String backupDire;

	public String getBackupDirectory() {
		return backupDire;
	}

	/**
	 * Copies the live database file byte for byte into the folder that prepareBackupDirectory has
	 * just chosen. The appContext parameter, not the static field, controls the success dialog and
	 * the error toast. When it is null or showDialog is false, failures pass silently.
	 */
	public void backupDatabase(boolean showDialog, String fileNum, Context appContext) {
		String dbPath = "/data/com.syvero.reader/databases/userdata.db";
		String backupFileName;

		try {
			prepareBackupDirectory(AppUtils.appContext);

			File backupDir = new File(getBackupDirectory());
			File userDataDir = Environment.getDataDirectory();
			// canWrite is false for a folder that does not exist, so nothing is written in that
			// case. Nothing is written either when the database file is missing.
			if (backupDir.canWrite()) {
				// With no fileNum, the name carries the Calendar weekday, 1 for Sunday to 7 for
				// Saturday. On a Tuesday the name ends in -notes3.db, and the next Tuesday's
				// backup overwrites it.
				int nWeekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				if (fileNum.isEmpty())
					backupFileName = "gitabase-reader" + "-notes" + nWeekDay + ".db";
				else
					backupFileName = "gitabase-reader" + "-notes" + "-" + fileNum + ".db";
				if (showDialog && (appContext != null)) {
					Random rnd = new Random();
					// nextInt(91) yields 0 to 90, so the name ends in a number from 10 to 100. It
					// replaces the fileNum or weekday name whenever a dialog is wanted.
					int randomInt = rnd.nextInt(91) + 10;
					backupFileName = "gitabase-reader" + "-notes-" + randomInt + ".db";
				}

				File currentDbFile = AppUtils.appContext.getDatabasePath(userDataFileName);
				File backupFile = new File(backupDir, backupFileName);
				if (currentDbFile.exists()) {

					FileChannel src = null;
					FileChannel dst = null;
					FileInputStream fis = null;
					FileOutputStream fos = null;

					fis = new FileInputStream(currentDbFile);
					src = fis.getChannel();
					fos = new FileOutputStream(backupFile);
					dst = fos.getChannel();
					// Copies src.size() bytes to position 0 of the destination. FileOutputStream
					// has already truncated any older backup of the same name.
					dst.transferFrom(src, 0, src.size());
					src.close();
					fis.close();
					dst.close();
					fos.close();

					if (showDialog && (appContext != null)) {
						String resultMessage = appContext.getString(R.string.msg_backup_success) + backupDir.toString() + "/" + backupFileName;
						AppUtils.showMessageDialog(appContext,
								appContext.getString(R.string.msg_header_success),
								resultMessage);
					}
				}
			}
		} catch (Exception ex) {
			String errorMsg = "Error in backup(): " + ex.getMessage();
			if (showDialog && appContext != null)
				Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the label of the bookmark for this exact book, song, language and library type, or
	 * "" when there is none or the query fails. songId is matched as given, so "0" finds bookmarks
	 * saved with song 0.
	 */
	public String findBookmarkLabel(int bookId, String songId, String dbType, String langType) {
		String bmLabel = "";
		Cursor bookCursor = null;

		try {
			bookCursor = ugDb.query(bookmarksTable, null, bmBookIdColumn + "=?"
					+ " AND " + bmSongIdColumn + "=?"
					+ " AND " + bmLangColumn + "=?"
					+ " AND " + bmDbTypeColumn + "=?",
					new String[]{String.valueOf(bookId), songId, langType, dbType}, null, null, null);

			if (bookCursor.moveToFirst()) {
				bmLabel = bookCursor.getString(bookCursor.getColumnIndex(bmLabelColumn));
			}

			bookCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bmLabel;
	}

	/**
	 * Looks up by book, language and library type only. When a book has bookmarks for several
	 * songs, the label comes from the first row the cursor returns. An entry whose position is 4
	 * gets "" without any query.
	 */
	public String getBookmarkLabel(BookEntry body, String dbType, String langType) {
		String bmLabel = "";
		if (body.position == 4)
			return "";

		Cursor bookCursor = ugDb.query(UserDataHelper.bookmarksTable, null, UserDataHelper.bmBookIdColumn + "=?"
				+ " AND " + UserDataHelper.bmLangColumn + "=?"
				+ " AND " + bmDbTypeColumn + "=?",
				new String[]{String.valueOf(body.id), langType, dbType}, null, null, null);
		if (bookCursor.moveToFirst()) {
			bmLabel = bookCursor.getString(bookCursor.getColumnIndex(UserDataHelper.bmLabelColumn));
		}
		bookCursor.close();
		return bmLabel;
	}

	/**
	 * songId 0 removes all bookmarks of the book in this language and library type, across songs.
	 * Any other value removes only that song's bookmark, mirroring queryBookmarks.
	 */
	public void deleteBookmark(int bookId, int songId, String dbType, String langType) {
		String[] args;
		String where = UserDataHelper.bmBookIdColumn + "=?"
				+ " AND " + UserDataHelper.bmLangColumn + "=?"
				+ " AND " + UserDataHelper.bmDbTypeColumn + "=?";
		if (songId != 0) {
			where += " AND " + bmSongIdColumn + "=?";
			args = new String[]{String.valueOf(bookId), langType, dbType, String.valueOf(songId)};
		} else
			args = new String[]{String.valueOf(bookId), langType, dbType};

		ugDb.delete(UserDataHelper.bookmarksTable, where, args);
	}

	/**
	 * Saves a chapter-level bookmark with the position packed into comma-joined strings. bookId
	 * "3", songId "0", chapterCode "c2" and chapterNo 2 give bmchid "3,0,c2,2"; scroll 120 with
	 * chapter position 4 gives bmchpos "120,4". The text id and scroll columns are set to 0.
	 */
	public void saveBookmark(String bookId, String songId, String chapterCode, int chapterNo, String label, int scrollPosition, int chapterPosition, String langType, String dbType) {
		Cursor bookmarksCursor;
		ContentValues bmValues;

		bmValues = new ContentValues();
		bmValues.put(UserDataHelper.bmLabelColumn, label);
		bmValues.put(UserDataHelper.bmTextIdColumn, 0);
		bmValues.put(UserDataHelper.bmScrollColumn, 0);
		bmValues.put(UserDataHelper.bmChapterIdColumn, bookId + "," + songId + "," + chapterCode + "," + chapterNo);
		bmValues.put(UserDataHelper.bmChapterPosColumn, scrollPosition + "," + chapterPosition);
		bmValues.put(UserDataHelper.bmBookIdColumn, bookId);
		bmValues.put(bmLangColumn, langType);
		bmValues.put(bmDbTypeColumn, dbType);
		bmValues.put(bmSongIdColumn, songId);

		// bookId and songId must parse as integers; otherwise Integer.valueOf throws
		// NumberFormatException here, before anything is written.
		bookmarksCursor = queryBookmarks(Integer.valueOf(bookId), Integer.valueOf(songId), dbType, langType);
		if (bookmarksCursor.moveToFirst())
			ugDb.update(bookmarksTable, bmValues, bmBookIdColumn + "=?"
					+ " AND " + bmLangColumn + "=?"
					+ " AND " + bmDbTypeColumn + "=?"
					+ " AND " + bmSongIdColumn + "=?", new String[]{bookId, langType, dbType, songId});
		else ugDb.insert(bookmarksTable, null, bmValues);
		bookmarksCursor.close();
	}

	/**
	 * Both values are bound as parameters, so the tag name is stored exactly as given.
	 */
	public void renameTag(long id, String newTagName) {
		String sql;

		sql = "UPDATE " + tagsTable + " SET " + tagNameColumn + " = ? WHERE " + tagIdColumn + " = ?;";
		ugDb.execSQL(sql, new Object[]{newTagName, String.valueOf(id)});
	}

	/**
	 * Removes the link between one note and one tag. Returns the number of rows deleted, which is
	 * 0 if the two were not linked.
	 */
	public int deleteTagging(long noteId, long tagId) {
		return ugDb.delete(taggingTable, taggingNoteIdColumn + "='" + noteId + "'"
				+ " AND " + taggingTagIdColumn + "='" + String.valueOf(tagId) + "'", null);
	}

	/**
	 * Empties the tagging table and returns the number of rows deleted. Tags and notes stay.
	 */
	public int clearTagging() {
		return ugDb.delete(taggingTable, null, null);
	}

	/**
	 * Nothing here checks for an identical existing link first, so calling it twice stores two
	 * rows.
	 */
	public void addTagging(long tagId, long noteId) {
		ContentValues values = new ContentValues();
		values.put(taggingNoteIdColumn, noteId);
		values.put(taggingTagIdColumn, tagId);
		ugDb.insert(taggingTable, null, values);
	}

	/**
	 * Removes the tag and the tagging rows that use it. Its direct child tags move to the top
	 * level because their cat_id is set to 0. All three steps run in one transaction, so either
	 * all apply or none does. Deeper descendants keep their own parents and move up with them.
	 */
	public void deleteTag(long tag_id) {
		try {
			String _id = String.valueOf(tag_id);
			ugDb.beginTransaction();
			ugDb.delete(tagsTable, tagIdColumn + "='" + _id + "'", null);
			ugDb.delete(taggingTable, taggingTagIdColumn + "='" + _id + "'", null);
			ContentValues values = new ContentValues();
			values.put(tagCatIdColumn, 0);
			ugDb.update(tagsTable, values, tagCatIdColumn + "=" + tag_id, null);
			ugDb.setTransactionSuccessful();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			ugDb.endTransaction();
		}
	}

	/**
	 * Deletes the note and its tagging rows in one transaction, so both deletes apply together or
	 * not at all.
	 */
	public void deleteNote(long note_id) {
		try {
			ugDb.beginTransaction();
			ugDb.delete(noteTable, noteIdColumn + "='" + note_id + "'", null);
			ugDb.delete(taggingTable, taggingNoteIdColumn + "='" + note_id + "'", null);
			ugDb.setTransactionSuccessful();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			ugDb.endTransaction();
		}
	}

	/**
	 * Returns one TagItem per tagging row of the note, each with its tagId and checked set to
	 * true; tag names are not read. On an error, the list holds whatever was read before it.
	 */
	public ArrayList<TagItem> getNoteTags(long noteId) {
		ArrayList<TagItem> in = new ArrayList<>();
		Cursor taggingCursor;
		TagItem currTag;

		try {
			taggingCursor = ugDb.query(taggingTable, null, taggingNoteIdColumn + "='" + String.valueOf(noteId) + "'", null, null, null, null);

			if (taggingCursor.moveToFirst()) {
				do {
					currTag = new TagItem();
					currTag.tagId = taggingCursor.getInt(taggingCursor.getColumnIndex(taggingTagIdColumn));
					currTag.checked = true;
					in.add(currTag);
				} while (taggingCursor.moveToNext());
			}
			taggingCursor.close();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return in;
	}

	/**
	 * selectedItemId picks the action. 9 does nothing. 8 moves tag tagId under newParentId by
	 * changing its cat_id. Any other value moves a note's link from tag itemId to tag newParentId,
	 * and in that case the tagId argument is matched against note_id.
	 */
	public void moveTag(int selectedItemId, long tagId, long itemId, long newParentId) {
		ContentValues values;

		if (selectedItemId == 9)
			return;

		values = new ContentValues();
		if (selectedItemId == 8) {
			values.put(tagCatIdColumn, newParentId);
			ugDb.update(tagsTable, values, "_id" + "=" + tagId, null);
		}
		else {
			values.put(taggingTagIdColumn, newParentId);
			ugDb.update(taggingTable, values, taggingNoteIdColumn + "=" + tagId + " AND " + taggingTagIdColumn + "=" + itemId, null);
		}
	}

	/**
	 * Drops the notes, tags and tagging indexes in one transaction. DROP INDEX without IF EXISTS
	 * throws when an index is missing. On a file that has never had these indexes, the first
	 * statement fails, a toast shows the message and the transaction rolls back with no index
	 * dropped.
	 */
	private void dropIndexes(Context ctx) {

		try {

			ugDb.beginTransaction();
			ugDb.execSQL("DROP INDEX textnums_bid;");        // book
			ugDb.execSQL("DROP INDEX textnums_sid;");
			ugDb.execSQL("DROP INDEX textnums_cid;");    // chapter
			ugDb.execSQL("DROP INDEX textnums_tid;");
			ugDb.execSQL("DROP INDEX textnums_tid2;");
			ugDb.execSQL("DROP INDEX textnums_type;");    // type

			ugDb.execSQL("DROP INDEX textnums_place;");
			ugDb.execSQL("DROP INDEX textnums_lang;");
			ugDb.execSQL("DROP INDEX textnums_dbtype;");

			// tags
			ugDb.execSQL("DROP INDEX\ttags_1;");

			ugDb.execSQL("DROP INDEX\ttags_2;");

			ugDb.execSQL("DROP INDEX\ttags_3;");

			ugDb.execSQL("DROP INDEX\ttags_4;");
			ugDb.setTransactionSuccessful();
		} catch (Exception ex) {
			Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_LONG).show();
		} finally {

			ugDb.endTransaction();
		}
	}

	/**
	 * Drops and recreates nine indexes on notes and four on tags and tagging, then compacts the
	 * file. VACUUM runs after endTransaction because SQLite rejects VACUUM inside a transaction.
	 * The handle is then closed and ugDb replaced by a new writable one. The success toast appears
	 * only when each step ran without an exception.
	 */
	public void rebuildIndexes(Context ctx) {

		try {
			dropIndexes(ctx);
			ugDb.beginTransaction();
			ugDb.execSQL("CREATE INDEX textnums_bid ON notes (book_id);");       // book
			ugDb.execSQL("CREATE INDEX textnums_sid ON notes (song);");
			ugDb.execSQL("CREATE INDEX textnums_cid ON notes (ch_no);");     // chapter
			ugDb.execSQL("CREATE INDEX textnums_tid ON notes (txt_no);");
			ugDb.execSQL("CREATE INDEX textnums_tid2 ON notes (txt_row_id);");
			ugDb.execSQL("CREATE INDEX textnums_type ON notes (type);");     // type
			ugDb.execSQL("CREATE INDEX textnums_place ON notes (place);");
			ugDb.execSQL("CREATE INDEX textnums_lang ON notes (lang);");
			ugDb.execSQL("CREATE INDEX textnums_dbtype ON notes (dbtype);");

			// tags
			ugDb.execSQL("CREATE INDEX\ttags_1 ON tagging (tag_id);");
			ugDb.execSQL("CREATE INDEX\ttags_2 ON tagging (note_id);");
			ugDb.execSQL("CREATE INDEX\ttags_3 ON tags (cat_id);");
			ugDb.execSQL("CREATE INDEX\ttags_4 ON tags (_id);");
			ugDb.setTransactionSuccessful();
			ugDb.endTransaction();

			ugDb.execSQL("VACUUM;");
			ugDb.close();
			ugDb = this.getWritableDatabase();

		} catch (Exception ex) {
			Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(ctx, R.string.msg_operation_success, Toast.LENGTH_LONG).show();
	}

	/** A note with the verse it belongs to, as the note screens show it. */
	public BookData getNote(long noteId) {
		// Maps the note row into BookData fields with other names: song becomes section, txt_id
		// becomes subVerse, place becomes refNumber and startpos becomes refIndex. Text columns
		// pass through textOf, so a NULL becomes "". subtitle holds the created time as dd/MM/yyyy
		// HH:mm without the weekday that getNoteInfo adds. A missing id returns the empty
		// BookData.
		BookData note = new BookData();
		Cursor c = queryNoteById(noteId);
		if (c.moveToFirst()) {
			note.id = noteId;
			note.type = c.getInt(c.getColumnIndex(typeColumn));
			note.subject = textOf(c, subjectColumn);
			note.text = textOf(c, noteColumn);
			note.content = textOf(c, commentColumn);
			note.book = textOf(c, bookIdColumn);
			note.section = textOf(c, songColumn);
			note.chapter = textOf(c, chapterNoColumn);
			note.verse = textOf(c, textNoColumn);
			note.subVerse = textOf(c, txtIdColumn);
			note.refNumber = c.getInt(c.getColumnIndex(placeColumn));
			note.refIndex = c.getInt(c.getColumnIndex(startPosColumn));
			note.language = textOf(c, langColumn);
			note.dbType = textOf(c, dbTypeColumn);
			note.subtitle = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(c.getLong(c.getColumnIndex(createdDateColumn))));
		}
		c.close();
		return note;
	}

	/**
	 * Reads a text column by name and turns SQL NULL into an empty string, so callers can use the
	 * result without a null check.
	 */
	private static String textOf(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		return value == null ? "" : value;
	}
}
