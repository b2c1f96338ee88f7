package com.syvero.reader.model;

/** Number and title of a chapter, shown as a header above its images. */
public class ChapterInfo {
    public String title;
    public String number;
    public boolean expanded;

    public ChapterInfo(String title, String number, boolean expanded) {
        this.title = title;
        this.number = number;
        this.expanded = expanded;
    }
}
