package com.syvero.reader.model;

import com.syvero.reader.GitabaseApplication;
import com.syvero.reader.PrefKeys;

public class ChapterImagePrefs {
    int bookId = 0;

    public ChapterImagePrefs(int bookId) {
        this.bookId = bookId;
    }

    public void setPosition(int position){
        GitabaseApplication.prefs.edit().putInt(PrefKeys.chapterImageOptionsPref + bookId, position).commit();
    }
    public void setOpenSlideMode(int mode){
        GitabaseApplication.prefs.edit().putInt("PREF_CHAPTERIMAGE_OPENSLIDE" + bookId, mode).commit();
    }
    public void setRandomEnabled(boolean enabled){
        GitabaseApplication.prefs.edit().putBoolean("PREF_CHAPTERIMAGE_RANDOM" + bookId, enabled).commit();
    }

    public int getPosition(){
        int restore_position = 2;
        if(bookId == 1) restore_position = 1;

        return GitabaseApplication.prefs.getInt(PrefKeys.chapterImageOptionsPref + bookId, restore_position);
    }
    public int getOpenSlideMode(){
        return GitabaseApplication.prefs.getInt("PREF_CHAPTERIMAGE_OPENSLIDE" + bookId, 2);
    }
    public boolean isRandomEnabled(){
        return GitabaseApplication.prefs.getBoolean("PREF_CHAPTERIMAGE_RANDOM" + bookId, false);
    }

    public boolean getFlag(String option_key){
        return GitabaseApplication.prefs.getBoolean(option_key+ bookId, false);
    }
    public void setFlag(String option_key, boolean value){
        GitabaseApplication.prefs.edit().putBoolean(option_key+ bookId, value).commit();
    }

    public int getScrollOffset(String book_code){
        return GitabaseApplication.prefs.getInt("PREF_CHAPTERIMAGE_SCROLL" + book_code + bookId, 0);
    }
    public void setScrollOffset(String book_code, int offset){
        GitabaseApplication.prefs.edit().putInt("PREF_CHAPTERIMAGE_SCROLL" + book_code + bookId, offset).commit();
    }
}
