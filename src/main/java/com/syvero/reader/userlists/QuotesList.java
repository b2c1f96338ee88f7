/*
 * Sets noteType to 1, or to the intent's NoteType extra, and sets favShowMode to 10 before the
 * shared UserNotesActivity setup runs.
 */
package com.syvero.reader.userlists;

import android.os.Bundle;

import com.syvero.reader.UserNotesActivity;

public class QuotesList extends UserNotesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		noteType = 1;
		if (extras != null) {
			noteType = extras.getInt("NoteType");
		}
		favShowMode = 10;
		super.onCreate(savedInstanceState);
	}

}
