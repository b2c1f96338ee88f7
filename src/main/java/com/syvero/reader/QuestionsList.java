/*
 * Lists questions and lets the user add one through NoteEditor in the same way as the notes list.
 * The type comes from the intent, addQuestion opens the editor under request code 40, and a
 * non-empty result is stored as type 5 and shown.
 */
package com.syvero.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QuestionsList extends BaseNotesList {
	private final int codeTen = 10; 
	private final int codeTwenty = 20;
	private final int codeThirty = 30;
	private final int codeForty = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Defaults to 2; an extras bundle without "NoteType" gives 0 instead.
        this.noteType = 2;
        if (extras != null)
        	this.noteType = extras.getInt("NoteType");
        super.onCreate(savedInstanceState);
        tracker.logEvent("showQuestions", null);
	}
	
	public void addQuestion() {
		// Leaves without opening the editor when the access check fails.
		if (!MyApp.accessGuard.checkAccess(15, this, true)) return;
		Intent intent = new Intent(QuestionsList.this, NoteEditor.class);
		intent.putExtra("NOTEEDIT_ACTION", 1);
		intent.putExtra("NOTEEDIT_TITLEBAR", MyApp.resources.getString(R.string.menu_add_question));
		intent.putExtra("NOTEEDIT_HIDE_CHBOX", 1);
		startActivityForResult(intent, this.codeForty);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // if we've got an answer to add question request
        case codeForty:
        		if (resultCode == Activity.RESULT_OK) {
        			Bundle extras = data.getExtras();
	            	String noteText = extras.getString(NoteEditor.NOTE_TEXT);
	                if (!noteText.equals("")) {
	                	long id = MyApp.notesDb.addNote(5, "", noteText, "New");
	                	noteType = 5;
	                	if (id != -1) {
	                		this.loadNotes(id);
	                	}
	                	// Only the tab title at index 2 is replaced; unlike the notes list, the
	                	// visible title view is left as it is.
	                	cCentral parent = (cCentral)getParent();
	                	if (parent != null) {
	                		parent.tabTitles.set(2, MyApp.resources.getString(R.string.tab_Questions_m));
	                	}
	                }
        		}
       	        break;
        }
	}
}
