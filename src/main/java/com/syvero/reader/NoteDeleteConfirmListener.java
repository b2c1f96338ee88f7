/*
 * Handles the positive button of the note-deletion prompt built in NoteMenuClickListener by
 * handing its stored cursor, plus that listener's fragment and note id, to
 * aDisplayTextFragment.access$5400.
 */
package com.syvero.reader;

import android.content.DialogInterface;
import android.database.Cursor;

class NoteDeleteConfirmListener implements DialogInterface.OnClickListener {
    final NoteMenuClickListener outer;
    final Cursor cursor;

    NoteDeleteConfirmListener(NoteMenuClickListener outer, Cursor cursor) {

        this.outer = outer;
        this.cursor = cursor;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        NoteMenuClickListener outer = this.outer;
        aDisplayTextFragment.access$5400(outer.fragment, cursor, outer.noteId);

    }
}
