/*
 * Lists items carrying one tag. noteType is -1, and the tag's id and name come from the intent,
 * which must therefore carry extras. Opening the list is logged with the tag name.
 */
package com.syvero.reader;

import android.content.Intent;
import android.os.Bundle;

public class TaggedItemList extends BaseNotesList {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.noteType = -1;
        this.tagId = extras.getLong("TagID");
        this.tagName = extras.getString("TagName");
        super.onCreate(savedInstanceState);
        Bundle params = new Bundle();
		params.putString("tag", tagName);
		tracker.logEvent("showTaggedNotes", params);
	}

}
