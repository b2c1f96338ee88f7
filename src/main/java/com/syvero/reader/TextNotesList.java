/*
 * Lists notes tied to one text. Its id, language, database type and text come from the intent
 * extras, which must be present, and are set before the base onCreate runs.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;

public class TextNotesList extends BaseNotesList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.textItemId = extras.getLong("TextItemID");
        this.language = extras.getString("Language");
        this.dbType = extras.getString("DBtype");
        this.thisText = extras.getString("ThisText");
        super.onCreate(savedInstanceState);
	}
}
