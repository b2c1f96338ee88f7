/*
 * Acts on a choice from a note's context menu, picked by the item's position and tied to one note
 * id and its owning fragment. Items 0 and 2 go straight to the tag chooser and to
 * aDisplayTextFragment.access$5300. Item 1 reads the note row from AppUtils.bookmarkStore and
 * copies it to the clipboard. Item 3 reads the same row and either asks for confirmation through
 * NoteDeleteConfirmListener or, for record type 4, calls access$5400 at once.
 */
package com.syvero.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.widget.TextView;

class NoteMenuClickListener implements DialogInterface.OnClickListener {
    final aDisplayTextFragment fragment;
    final long noteId;

    NoteMenuClickListener(aDisplayTextFragment fragment, long noteId) {
        this.fragment = fragment;
        this.noteId = noteId;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Any index other than 0 to 3 matches no case and does nothing.
        switch (item) {
            case 0:
                AppUtils.openTagChooser(fragment.context, noteId);
                break;
            case 1:
                //copy to clipboard
                Cursor c = AppUtils.bookmarkStore.queryNoteById(noteId);
                // If the query returns no row, nothing is copied.
                if (c.moveToFirst()) {
                    String selectedNote = c.getString(c.getColumnIndex(UserDataHelper.noteColumn));

                    String bookTitle = fragment.viewModel.location.buildTitle(true);
                    bookTitle += " " + fragment.viewModel.location.buildFullText(false, fragment.context);

                    ClipboardManager clipboard = (ClipboardManager) fragment.context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text is the note in double quotes, a newline, then the location
                    // title and full text joined by a space, e.g. "My note" on the first line and
                    // the title line below it.
                    clipboard.setText("\"" + selectedNote + "\"\n" + bookTitle);

                    c.close();
                }
                break;
            case 2:
                aDisplayTextFragment.access$5300(fragment, noteId);
                break;
            case 3:
                //open dialog to confirm deleting note
                c = AppUtils.bookmarkStore.queryNoteById(noteId);
                if (c.moveToFirst()) {
                    int recordType = c.getInt(c.getColumnIndex(UserDataHelper.typeColumn));
                    // Records of type 4 skip the prompt and go straight to access$5400 with the
                    // open cursor.
                    if (recordType != 4) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.context);
                        alert.setTitle(AppUtils.resources.getString(R.string.prompt_note_deletion));
                        // The confirm handler gets this listener and the cursor, so it can reach
                        // the fragment and note id when Yes is pressed.
                        alert.setPositiveButton(AppUtils.resources.getString(android.R.string.yes), new NoteDeleteConfirmListener(this, c));
                        alert.setNegativeButton(AppUtils.resources.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        TextView view2 = new TextView(fragment.context);
                        view2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                        view2.setText("\n" + AppUtils.resources.getString(R.string.prompt_are_u_sure));
                        alert.setView(view2);

                        alert.create().show();
                    } else {
                        //type 4 - delete without confirmation
                        aDisplayTextFragment.access$5400(fragment, c, noteId);
                    }
                }
                // The cursor is closed here whether or not a row was found.
                c.close();
                break;
        }
    }
}
