/*
 * Reads chapters and books from the app database and turns cursor rows into chapter items.
 * getChapters walks every row for a book, while getChapter reads a single row and attaches its
 * first matching image. Both map columns to fields through readItem. getBook passes the request
 * straight to the database.
 */
package com.syvero.reader.model;

import android.database.Cursor;

import com.syvero.reader.GitaDatabase;
import com.syvero.reader.compare.StringUtils;

import java.util.ArrayList;

public class BookRepository {
    private GitaDatabase database;

    public BookRepository(GitaDatabase db) {
        database = db;
    }

    public ArrayList<ChapterItem> getChapters(String book_code){
        ArrayList<ChapterItem> result = new ArrayList<>();

        // A null cursor yields an empty list, not null.
        Cursor chap_cursor = database.getSongsForBook(book_code);

        if(chap_cursor == null){
            return result;
        }

        if (chap_cursor.moveToFirst()) {
            do {
                //get the field values
                ChapterItem item = readItem(chap_cursor);

                // Replaces the hasBookmark value that readItem derived from the image id column
                // with the database's own image check, which costs one extra query per row.
                item.hasBookmark = database.hasImages(book_code, item.key);

                result.add(item);
            } while (chap_cursor.moveToNext());
        }
        // Reached only with a non-null cursor, because a null cursor returns earlier.
        chap_cursor.close();

        return result;
    }

    public ChapterItem getChapter(String book_code, String uid){
        // Both codes are parsed with Integer.valueOf, so non-numeric input throws
        // NumberFormatException. If there is no row, the method returns null.
        Cursor chap_cursor = database.getSongsCursor(Integer.valueOf(book_code), Integer.valueOf(uid));

        ChapterItem result = null;
        if (chap_cursor != null && chap_cursor.moveToFirst()) {
            //get the field values
            result = readItem(chap_cursor);

            // Only the first image row becomes the bookmark. If the image cursor is empty,
            // bookmark stays null.
            Cursor images = database.getImageCursor(book_code, uid, 4, 11, true);
            if (images != null) {
                if (images.moveToFirst()) {
                    result.bookmark = new ImageItem(images, true);
                }
            }
        }

        return  result;
    }

    private  ChapterItem readItem(Cursor chap_cursor){
        ChapterItem item = new ChapterItem();

        int cNo = chap_cursor.getColumnIndex(GitaDatabase.songsSongColumn);
        item.key =  chap_cursor.getString(cNo);

        cNo = chap_cursor.getColumnIndex(GitaDatabase.songNameColumn);
        item.label =  chap_cursor.getString(cNo);
        item.noteText = "";

        cNo = chap_cursor.getColumnIndex(GitaDatabase.colorBackgroundColumn);
        item.subtitle = chap_cursor.getString(cNo);

        // state and type share one try block, so if reading state fails, type keeps its default 0,
        // which applyEntry treats as "use the book's setting".
        try {
            cNo = chap_cursor.getColumnIndex(GitaDatabase.hasSanskritColumn);
            item.state = chap_cursor.getInt(cNo);

            cNo = chap_cursor.getColumnIndex(GitaDatabase.isSimpleColumn);
            item.type = chap_cursor.getInt(cNo);
        } catch (Exception e){
            e.printStackTrace();
        }

        String imageId = null;
        try{
            cNo = chap_cursor.getColumnIndex(GitaDatabase.imageIdColumn);
            imageId = chap_cursor.getString(cNo);
        } catch (Exception e){
            e.printStackTrace();
        }

        // The flag is true whenever the image id column holds a non-empty string.
        item.hasBookmark = !StringUtils.isNullOrEmpty(imageId);

        // Starting from -1 means that a throwing lookup, or a missing column, skips the read and
        // leaves noteText as "".
        cNo = -1;
        try {
            cNo = chap_cursor.getColumnIndex(GitaDatabase.subtitleColumn);
        } catch (Exception e) {
            e.printStackTrace();;
        }

        if (cNo != -1) {
            item.noteText = chap_cursor.getString(cNo);
        }

        return item;
    }

    /**
     * Converts the numeric id to a string for the database lookup.
     */
    public BookEntry getBook(int id) {
        return database.getBook(String.valueOf(id));
    }


}
