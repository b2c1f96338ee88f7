/*
 * Per-tab state for image content: the tab type builds its ImageCardsSettings, both image header
 * lists start empty, and bImagesExtracted starts false.
 */
package com.syvero.reader.book;

import com.syvero.reader.book.bottomsheets.BottomSheetSettings.ImageCardsSettings;
import com.syvero.reader.model.ChapterImagesHeader;

import java.util.ArrayList;

public class ImagesTabContent {
    public int type;
    public ImageCardsSettings options;
    public boolean bImagesExtracted = false;
    public ArrayList<ChapterImagesHeader> images;
    public ArrayList<ChapterImagesHeader> images_ch;

    public ImagesTabContent(int type) {
        this.type = type;
        this.options = new ImageCardsSettings(type);
        this.images = new ArrayList<>();
        this.images_ch = new ArrayList<>();
    }
}
