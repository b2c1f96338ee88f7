/*
 * Copies the chapter named in the launching intent's extras into the inherited note-list fields,
 * then runs the parent's onCreate, so every field is set before it runs. Most values can arrive
 * under either of two keys, and either picks whichever one is present.
 */
package com.syvero.reader;

import android.os.Bundle;

/** The user's notes, questions and quotes on one chapter (opened from the chapter lists). */
public class ChapterNotesList extends UserNotesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        isChapterNotes = true;
        dbType = extras.getString(PrefKeys.dbType);
        language = extras.getString(PrefKeys.language);
        subjectName = extras.getString(PrefKeys.bookId);
        unitName = either(extras, PrefKeys.songNo, PrefKeys.NOTES_SONG_ID);
        pageRange = either(extras, PrefKeys.chapterNumber, PrefKeys.NOTES_CHAPTER_NUM);
        chapterIndex = extras.getInt(PrefKeys.levels);
        chapterTitle = either(extras, PrefKeys.bookAbbrev, PrefKeys.BOOK_CODE);
        sectionTitle = either(extras, PrefKeys.fullChapterNumber, PrefKeys.NOTES_CHAPTER_LABEL);
        // With no chapter title extra, the subtitle repeats sectionTitle.
        subtitleText = extras.getString(PrefKeys.chapterTitle, sectionTitle);
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives the value under key, else the one under otherKey, else "", so it never returns null;
     * for example, with only otherKey set to "3" it returns "3".
     */
    private static String either(Bundle extras, String key, String otherKey) {
        String value = extras.getString(key);
        return value != null ? value : extras.getString(otherKey, "");
    }
}
