/*
 * Opens the shared UserNotesActivity screen with tagId set to 0 before its onCreate runs.
 */
package com.syvero.reader.userlists;

import android.os.Bundle;

import com.syvero.reader.UserNotesActivity;

public class RootTagsList extends UserNotesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		tagId = 0;

		super.onCreate(savedInstanceState);
	}
}
