/*
 * Holds one chapter's info and its list of images, and reorders that list in place either by a
 * random key or by each image's order field.
 */
package com.syvero.reader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ChapterImagesHeader {
    public ChapterImagesHeader(int i, String title, ArrayList<BookImage> images) {
        // The index i is stored in the info as text, so 3 becomes "3".
        info = new ChapterInfo(title, String.valueOf(i), false);
        this.images = images;
    }

    public ChapterInfo info;
    public ArrayList<BookImage> images;

    // Sorts by a freshly drawn random key when byRandom is set, otherwise by the images' own order.
    public void mixImages(final boolean byRandom) {
        if (images == null) return;
        // Keys are redrawn on every call, even when byRandom is false, so earlier random keys
        // never survive. Each key is in 0..9999, so two images can draw the same key and then
        // compare as equal.
        for (int i = 0; i < images.size(); i++) images.get(i).shuffleKey = new Random().nextInt(10000);

        // Collections.sort is stable, so images that compare equal keep their previous relative
        // order.
        Collections.sort(images, new Comparator<BookImage>() {
            @Override
            public int compare(BookImage object1, BookImage object2) {
                if (byRandom) {
                    if (object1.shuffleKey > object2.shuffleKey) return 1;
                    else if (object1.shuffleKey < object2.shuffleKey) return -1;
                } else {
                    if (object1.order > object2.order) return 1;
                    else if (object1.order < object2.order) return -1;
                }
                return 0;
            }
        });
    }
}
