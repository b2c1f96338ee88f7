/*
 * Opens the notes view for one text, taking its folder ID, database type, language and heading
 * from the launching intent's extras before the base class builds the screen.
 */
package com.syvero.reader.userlists;

import android.os.Bundle;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.UserNotesActivity;

public class TextNotesList extends UserNotesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        folderId = extras.getLong("TextItemID");
        dbType = extras.getString("DBtype");
        language = extras.getString(PrefKeys.language);
        headingText = extras.getString("ThisText");
        super.onCreate(savedInstanceState);
    }

}
