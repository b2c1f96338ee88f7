/*
 * Reads and writes per-book chapter-image options in AppUtils.prefs. Each key is a fixed prefix
 * with the book id appended; for example, "PREF_CHAPTERIMAGE_RANDOM" and id 7 give
 * "PREF_CHAPTERIMAGE_RANDOM7". Every setter uses commit, which writes synchronously before
 * returning.
 */
package com.syvero.reader.model;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;

public class ChapterImagePrefs {
    int bookId = 0;

    public ChapterImagePrefs(int bookId) {
        this.bookId = bookId;
    }

    public void setPosition(int position){
        AppUtils.prefs.edit().putInt(PrefKeys.chapterImageOptionsPref + bookId, position).commit();
    }
    public void setOpenSlideMode(int mode){
        AppUtils.prefs.edit().putInt("PREF_CHAPTERIMAGE_OPENSLIDE" + bookId, mode).commit();
    }
    public void setRandomEnabled(boolean enabled){
        AppUtils.prefs.edit().putBoolean("PREF_CHAPTERIMAGE_RANDOM" + bookId, enabled).commit();
    }

    /**
     * The default is 2, except for book 1, which defaults to 1 when nothing is saved.
     */
    public int getPosition(){
        int restore_position = 2;
        if(bookId == 1) restore_position = 1;

        return AppUtils.prefs.getInt(PrefKeys.chapterImageOptionsPref + bookId, restore_position);
    }
    public int getOpenSlideMode(){
        return AppUtils.prefs.getInt("PREF_CHAPTERIMAGE_OPENSLIDE" + bookId, 2);
    }
    public boolean isRandomEnabled(){
        return AppUtils.prefs.getBoolean("PREF_CHAPTERIMAGE_RANDOM" + bookId, false);
    }

    /**
     * option_key is the caller's prefix, so the same flag name is kept separately for each book.
     */
    public boolean getFlag(String option_key){
        return AppUtils.prefs.getBoolean(option_key+ bookId, false);
    }
    public void setFlag(String option_key, boolean value){
        AppUtils.prefs.edit().putBoolean(option_key+ bookId, value).commit();
    }

    /**
     * The key is the prefix, then the book code, then the id. For example, code "BG" and id 3 give
     * "PREF_CHAPTERIMAGE_SCROLLBG3".
     */
    public int getScrollOffset(String book_code){
        return AppUtils.prefs.getInt("PREF_CHAPTERIMAGE_SCROLL" + book_code + bookId, 0);
    }
    public void setScrollOffset(String book_code, int offset){
        AppUtils.prefs.edit().putInt("PREF_CHAPTERIMAGE_SCROLL" + book_code + bookId, offset).commit();
    }
}
