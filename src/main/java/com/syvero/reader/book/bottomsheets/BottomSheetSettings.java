package com.syvero.reader.book.bottomsheets;

import com.syvero.reader.AppUtils;
import com.syvero.reader.model.ChapterImagePrefs;

/** Stored options of the book screen's bottom sheets. */
public class BottomSheetSettings {

    /** Image-cards options of one image section (same preferences as ChapterImagePrefs). */
    public static class ImageCardsSettings extends ChapterImagePrefs {
        public ImageCardsSettings(int sectionId) {
            super(sectionId);
        }

        public int getColumnCount() { return getPosition(); }

        public void setColumnCount(int columns) { setPosition(columns); }

        public boolean getBoolean(String key) { return getFlag(key); }

        public void setBoolean(String key, boolean value) { setFlag(key, value); }

        public boolean isEnabled(String key) { return getFlag(key); }

        public boolean isRandomOrder() { return isRandomEnabled(); }

        public void setRandomOrder(boolean random) { setRandomEnabled(random); }

        public int getOpenMode() { return getOpenSlideMode(); }

        public void setOpenMode(int mode) { setOpenSlideMode(mode); }
    }

    /** Display options of the book-notes list. */
    public static class Settings {
        private static final String COLUMNS = "PREF_BOOKNOTES_OPTIONS_COLUMNS";
        private static final String FILTER = "PREF_BOOKNOTES_OPTIONS_FILTER";
        private static final String TEXT_SIZE = "PREF_BOOKNOTES_OPTIONS_TEXTSIZE";
        private static final int FILTER_ALL = 108;

        public int getColumns() { return AppUtils.prefs.getInt(COLUMNS, 1); }

        public void setColumns(int columns) { AppUtils.prefs.edit().putInt(COLUMNS, columns).apply(); }

        /** One column: the adapter lays the notes out itself; more columns come from a grid. */
        public boolean adapterHandlesColumns() { return getColumns() == 1; }

        public int getFilter() { return AppUtils.prefs.getInt(FILTER, FILTER_ALL); }

        public void setFilter(int filter) { AppUtils.prefs.edit().putInt(FILTER, filter).apply(); }

        public boolean getOption(String key) { return AppUtils.prefs.getBoolean(key, true); }

        public void setOption(String key, boolean value) { AppUtils.prefs.edit().putBoolean(key, value).apply(); }

        /** Size step from -3 to +3 around the default size. */
        public int getTextSize() { return AppUtils.prefs.getInt(TEXT_SIZE, 0); }

        public void setTextSize(int size) { AppUtils.prefs.edit().putInt(TEXT_SIZE, size).apply(); }
    }
}
