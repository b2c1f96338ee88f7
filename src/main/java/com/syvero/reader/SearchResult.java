package com.syvero.reader;

import android.text.Spanned;

/**
 * One row of a result list: a search hit, a verse of a chapter list, a reference,
 * or a user note/tag in the user lists. Each screen fills the fields it shows.
 * Sorted by score (search hits), best first.
 */
public class SearchResult implements Comparable<SearchResult> {
    // identity and location of the text
    public long id;
    public long rowId;
    public long itemId;
    public String recordId;
    public String dbType;
    public String lang;
    public String langCode;
    public String txtId;
    public int bookId;
    public String book;
    public String bookWeb;
    public int song;
    public int chapter;
    public int chapterNo;
    public int chapterNum;
    public String chapterName;
    public String textNo;
    public String verseNum;
    public long verseSeq;
    public String seqNo;
    public String seqNum;
    public int levels;
    public int kind;
    public int page;
    public int pageNum;
    public long pageOffset;
    public String scroll;
    public long scrollPos;
    public int startPos;
    public long startOffset;
    public long endOffset;
    public int service1Id;
    public int service2Id;
    public int imageCount;
    public int hasPurport;
    public boolean isHeader;
    public boolean isIntro;
    public boolean letterRow;
    public boolean highlighted;

    // shown texts
    public String title;
    public String subtitle;
    public String label;
    public String number;
    public CharSequence text;
    public CharSequence headText;
    public String translit;
    public String fullText;
    public String snippet;
    public Spanned entryText;
    public CharSequence entry;
    public String topicsLabel;
    public String reference;
    public String locationTitle;
    public String place;
    public String subject;
    public String comment;
    public String content;
    public String dateText;
    public String typeTitle;
    public String tagNames;
    public CharSequence itemTitle;
    public int iconRes;
    public int itemType;
    public int noteType;

    // search data
    public String offsets;
    public String searchOffsets;
    public String matchWords;
    public String refs;
    public int relevance;
    public int relativePosition;
    public int sortKey;
    public int distance;

    @Override
    public int compareTo(SearchResult other) {
        if (distance != other.distance)
            return other.distance > distance ? 1 : -1;
        return other.sortKey > sortKey ? 1 : (other.sortKey < sortKey ? -1 : 0);
    }
}
