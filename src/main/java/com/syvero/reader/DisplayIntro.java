/*
 * Reads the book, song and chapter extras, opens the gitabase given by the database name and
 * language extras, and shows the chapter's description column as HTML under the chapter name.
 */
package com.syvero.reader;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/** Shows the full introduction (chapters.desc) of the chapter opened in cDisplayChapter. */
public class DisplayIntro extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views are built with it.
        AppUtils.applyThemeFromPrefs(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_intro);
        Bundle extras = getIntent().getExtras();
        String bookId = extras.getString(PrefKeys.BOOK_ID);
        // A missing song extra is read as 0.
        String songId = extras.getString(PrefKeys.SONG_ID, "0");
        String chapterNo = extras.getString(PrefKeys.CHAPTER_NUM);
        ((TextView) findViewById(R.id.intro_title)).setText(extras.getString(PrefKeys.CHAPTER_NAME, ""));

        GitaDatabase db = AppUtils.libraryManager.getDatabase(extras.getString(PrefKeys.DB_NAME), extras.getString(PrefKeys.LANGUAGE));
        // Without the database, book id or chapter number, the screen shows only the title;
        // Integer.valueOf would throw on a null id.
        if (db == null || bookId == null || chapterNo == null) return;
        Cursor cursor = db.getChapterCursor(Integer.valueOf(bookId), Integer.valueOf(songId),
                Integer.valueOf(chapterNo), db.getBookLevels(bookId));
        if (cursor.moveToFirst()) {
            String intro = cursor.getString(cursor.getColumnIndex(GitaDatabase.descColumn));
            if (intro != null)
                ((TextView) findViewById(R.id.intro_text)).setText(Html.fromHtml(intro));
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }
}
