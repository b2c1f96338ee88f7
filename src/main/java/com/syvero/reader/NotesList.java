/*
 * Lists notes of one type and lets the user add one through NoteEditor. onCreate takes the type
 * from the launching intent, addNote opens the editor under request code 40, and onActivityResult
 * stores the returned text, reloads the list and renames the parent tab.
 */
package com.syvero.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotesList extends BaseNotesList {
	private final int codeTen = 10; 
	private final int codeTwenty = 20;
	private final int codeThirty = 30;
	private final int codeForty = 40;
	private final int codeFifty = 50;
	private long noteId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // Defaults to 3 when the intent has no extras; if extras exist without "NoteType", getInt
        // yields 0 instead.
        noteType = 3;
        
        if (extras != null)
        	this.noteType = extras.getInt("NoteType");
        
        // Runs after noteType is set, so the value is already in place during the base class's own
        // onCreate.
        super.onCreate(savedInstanceState);
	}

	public void addNote() {
		if (!MyApp.accessGuard.checkAccess(15, this, true)) return;
		Intent intent = new Intent(NotesList.this, NoteEditor.class);
		intent.putExtra("NOTEEDIT_ACTION", 1);
		intent.putExtra("NOTEEDIT_TITLEBAR", MyApp.resources.getString(R.string.menu_add_note));
		intent.putExtra("NOTEEDIT_HIDE_CHBOX", 1);
		startActivityForResult(intent, this.codeForty);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // if we've got an answer to add note request
        case codeForty:
        		if (resultCode == Activity.RESULT_OK) {
        			Bundle extras = data.getExtras();
	            	String noteText = extras.getString(NoteEditor.NOTE_TEXT);
	                // Empty text stores nothing. Otherwise the note is saved as type 6, the list
	                // switches to that type, and it reloads at the new id unless addNote returned
	                // -1.
	                if (!noteText.equals("")) {
	                	long id = MyApp.notesDb.addNote(6, "", noteText, "New");
	                	noteType = 6;
	                	if (id != -1) {
	                		this.loadNotes(id);
	                	}
	                	cCentral parent = (cCentral)getParent();
	                	if (parent != null) {
	                		String notesString = MyApp.resources.getString(R.string.tab_Notes_m);
	                		parent.titleView.setText(notesString);
	                		parent.tabTitles.set(3, notesString);
	                	}
	                }
        		}
       	        break;
        }
	}
}
