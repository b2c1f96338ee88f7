/*
 * Shows quotes ten per page, as type 1 unless the intent's "NoteType" says otherwise; both fields
 * are set before the base onCreate runs.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;

public class QuotesList extends BaseNotesList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.noteType = 1;
        if (extras != null)
        	this.noteType = extras.getInt("NoteType");
        pageSize = 10;
        super.onCreate(savedInstanceState);
	}
}
