/*
 * Notes tab of the user lists: it picks the note type before the shared UserNotesActivity setup
 * runs, and its add action opens NoteEditor. When the editor returns OK with a non-empty note, the
 * note is stored as type 6, the list switches to that type, the tag editor opens for the new row,
 * and the hosting cCentral tab title is renamed.
 */
package com.syvero.reader.userlists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.NoteEditor;
import com.syvero.reader.R;
import com.syvero.reader.UserNotesActivity;
import com.syvero.reader.cCentral;

public class NotesList extends UserNotesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Bundle extras = getIntent().getExtras();
        // The default of 3 applies only when the intent has no extras; extras without NoteType
        // make getInt return 0.
        noteType = 3;
        if (extras != null) {
            noteType = extras.getInt("NoteType");
        }


        // super.onCreate is called last, so the chosen noteType is already in place when the base
        // setup runs.
        super.onCreate(savedInstanceState);
    }

    public void loadItems() {
        // The editor opens only if licenseChecker.checkFeature allows it.
        if (!AppUtils.licenseChecker.checkFeature(6745638,
                this, true)) return;
        Intent intent = new Intent(this, NoteEditor.class);
        intent.putExtra(PrefKeys.noteEditAction, 1);
        intent.putExtra(PrefKeys.noteEditTitleBar, AppUtils.resources.getString(R.string.menu_add_note));
        intent.putExtra(PrefKeys.noteEditHideChBox, 1);
        // Request code 40 matches the check in onActivityResult.
        startActivityForResult(intent, 40);


    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if ((requestCode == 40) && (resultCode == Activity.RESULT_OK)) {
            Bundle bundle = intent.getExtras();
            String subject = bundle.getString(NoteEditor.SUBJECT_KEY);
            String note = bundle.getString(NoteEditor.COMMENT_KEY);
            // An empty note is neither stored nor tagged, and the title is left unchanged.
            if (note.equals("")) return;
            long rowID = AppUtils.bookmarkStore.insertNote(6, "",
                    subject,
                    note,
                    "New");
            noteType = 6;
            // openTagEdit runs only when insertNote returns a row id other than -1.
            if (rowID != -1) {
                openTagEdit(rowID);
            }
            // getParent is null unless this activity is embedded in a host; tab slot 3 holds the
            // notes title.
            cCentral parent = (cCentral) getParent();
            if (parent != null) {
                String title = AppUtils.resources.getString(R.string.tab_Notes_m);
                parent.titleText.setText(title);
                parent.tabTitles.set(3, title);
            }

        }
    }

}
