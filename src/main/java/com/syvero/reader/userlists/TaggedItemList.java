/*
 * Lists the items under one tag: TagID and TagName from the intent set tagId and tagName, and
 * noteType is -1, before the shared setup runs.
 */
package com.syvero.reader.userlists;

import android.os.Bundle;

import com.syvero.reader.PrefKeys;
import com.syvero.reader.UserNotesActivity;

public class TaggedItemList extends UserNotesActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		noteType = -1;
		// The launching intent must carry extras, since they are read here without a null check.
		tagId = extras.getLong("TagID");
		tagName = extras.getString("TagName");
		super.onCreate(savedInstanceState);

		Bundle params = new Bundle();
		params.putString("tag", tagName);
		// The event is logged after super.onCreate, with the tag name as its "tag" parameter.
		analytics.logEvent(PrefKeys.showTaggedNotes, params);
	}

}
