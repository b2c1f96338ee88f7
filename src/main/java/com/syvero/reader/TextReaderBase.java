package com.syvero.reader;

import android.app.Activity;
import android.database.Cursor;

/** State the old text reader (cDisplayText) keeps about the open text. */
public abstract class TextReaderBase extends Activity {
    protected int bookId;
    protected int songNum;
    protected int chapterNum;
    protected int levels;
    protected String dbType;
    protected String language;
    protected String extraInfo = "";
    protected float textSize;
    protected Cursor cursor;
    protected GitaDatabase contentDb;
    protected AutoResizeTextView titleView;
}
