/*
 * Shows the rows returned by getMeanings() from the app database in a list and in an autocomplete
 * field, both driven by one cursor adapter. onCreate applies the saved theme and then calls
 * setupWordList, which builds the adapter from GitaDatabase.linkColumn into R.id.word. Tapping a
 * row starts DisplayLink with that row's _id.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class WordsList extends ListActivity {
	/** GitaDatabase.getTableCursor mode that reads the meanings table. */
	public static final int MODE_MEANINGS = 1;
	private SimpleCursorAdapter adapter;
	public static Cursor cursor; 

	public void setupWordList() {
		try {
			setContentView(R.layout.wordlist);
			AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(R.id.words);
			// Suggestions appear only after three characters have been typed.
			actv.setThreshold(3);
			String[] from = new String[] { GitaDatabase.linkColumn };
			int[] to = new int[] { R.id.word };
			cursor = AppUtils.getDatabase().getMeanings();
			adapter = new SimpleCursorAdapter(this, R.layout.wordlist,
					cursor, from, to);

			// Rows are inflated from wordlist_row, not from the wordlist layout given to the
			// constructor.
			adapter.setViewResource(R.layout.wordlist_row);

			actv.setAdapter(adapter);
			setListAdapter(adapter);
		} catch (Exception e) {
			// Any failure while building the list ends in a long toast with the exception message,
			// and the list stays empty.
			StringBuilder sb = new StringBuilder();
			sb.append("Error: ");
			sb.append(e.getMessage());
			Toast.makeText(getApplicationContext(), sb.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.applyThemeFromPrefs(this);
			setupWordList();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns the adapter's cursor moved to the tapped position, so the static cursor
		// now points at that row.
		cursor = (Cursor) adapter.getItem(position);
		int rowId = cursor.getInt(cursor
				.getColumnIndex("_id"));
		Intent my_intent = new Intent(this, DisplayLink.class);
		// DisplayLink reads the row id under PrefKeys.linkRowId.
		my_intent.putExtra(PrefKeys.linkRowId, rowId);
		startActivity(my_intent);
	}
}
