/*
 * Handles a rename dialog's confirm button: a non-blank entry renames the last checked result's
 * tag, refreshes the list and ends the action mode, while a blank entry only shows a toast and
 * leaves the mode running.
 */
package com.syvero.reader;

import android.content.DialogInterface;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.Toast;

class RenameClickListener implements DialogInterface.OnClickListener
{
    final MultiChoiceCallback callback;

    final EditText input;

    final ActionMode mode;

    final SearchResult item;

    RenameClickListener(MultiChoiceCallback store,
                        EditText text,
                        SearchResult lastChecked,
                        ActionMode toolbarMode)
    {
        callback = store;
        input = text;
        item = lastChecked;
        mode = toolbarMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Trimming makes an entry of only spaces count as empty.
        String title = input.getText().toString().trim();

        if (!title.equals(""))
        {
            AppUtils.bookmarkStore.renameTag(item.id, title);
            // Refreshing after the rename lets the list show the new title; the in-progress flag
            // is cleared before the mode finishes.
            callback.activity.refreshList();
            AppUtils.downloadQueue.clear();
            callback.actionInProgress = false;
            mode.finish();
        }
        else
            Toast.makeText(callback.activity.appContext,
                    AppUtils.resources.getString(R.string.value_empty), 1).show();
    }
}
