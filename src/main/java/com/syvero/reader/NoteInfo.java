/*
 * Plain holder for one note record: its texts, where it sits in a book, and which language and
 * database it belongs to.
 */
package com.syvero.reader;

/** A row of the notes table of userdata.db (UserDataHelper.getNoteInfo). */
public class NoteInfo {
    public long id;
    public int type;
    public String note;
    public String subject;
    public String comment;
    public String bookId;
    public String song;
    public String chapterNo;
    public String textNo;
    public String textId;
    public int place;
    public int startPos;
    public String createdDate;
    public String lang;
    public String dbType;
}
