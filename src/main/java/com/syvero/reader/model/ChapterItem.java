/*
 * One chapter as listed for a book. visible and selected come from per-chapter override codes
 * combined with the book entry's settings.
 */
package com.syvero.reader.model;

public class ChapterItem {
    public String key = "";
    public String label = "";
    public String noteText = "";
    public int type = 0;
    public int state = 0;
    public String subtitle = "";
    public String detail = "";

    public boolean hasBookmark = false;
    public boolean visible = true;
    public boolean selected = false;
    public ImageItem bookmark;

    public void applyEntry(BookEntry entry){
        // 0 takes the book's setting, 1 forces on, any other value off
        visible = type == 0 ? entry.visible : type == 1;
        // state follows the same rule against the entry's locked flag, so for example state 2
        // gives false.
        selected =  state == 0 ? entry.locked : state == 1;
    }
}
