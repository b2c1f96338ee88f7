package com.syvero.reader.model;

/** A user note shown on a note card (types as in UserDataHelper: 1 quote ... 7 Sanskrit quote). */
public class UserNote {
    public int type;
    public String number;
    public String created;
    public String subject;
    public String content;
    public String text;
    public String tags;

    // quotes (1, 7) show the verse as the note itself
    public boolean isTextShown() {
        return type != 1 && type != 7;
    }
}
